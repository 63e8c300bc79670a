/*
 * Lists incoming packages waiting to be fetched, filtered by status tabs and loaded page by page
 * through pull-to-refresh. The index of the checked radio button becomes the status sent with each
 * unfetchlist request, and a change of tab triggers a refresh. MyPullRefreshHelper builds the
 * request maps, shows the empty tip and reuses one MyAdapter across loads. Each row's Holder draws
 * the item, folds merged tracking numbers and the detail timeline, and sends all clickable
 * children to one onClick. A home-delivery dialog is offered only for status-0 packages at
 * terminal type 3 with delivery_oauth, and confirming it posts homeDelivery.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePackage;
import com.cymemex.ebox.util.IBaseFragment;
import com.cymemex.ebox.view.SimpleOnLoadListener;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.cymemex.eboxlibrary.util.IPackageIdPullRefreshHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class IncomePackageListFragment extends IBaseFragment{
    /**
     * Created in onActivityCreated, after the view exists, because its constructor looks up the
     * swipe layout and the no-record tip.
     */
    MyPullRefreshHelper pullRefreshHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.income_package_list_detail_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pullRefreshHelper = new MyPullRefreshHelper(context);
        type = (RadioGroup) findViewById(R.id.radioGroupType);
        // The listener fires for each newly checked button. The NO_ID and isChecked guards skip
        // calls made while the group is cleared.
        Helper.resetRadioGroup(type, 0, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != RadioGroup.NO_ID) {
                    RadioButton r = (RadioButton) group.findViewById(checkedId);
                    if (r.isChecked()) {
                        // The status code is the button's child index, so tab order must match
                        // server status values. For example, the third child sends status 2.
                        status = group.indexOfChild(r);
                        pullRefreshHelper.onRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // type is null before onActivityCreated. Clicking the first child selects tab 0; a
        // RadioButton that is already checked ignores the click, so the listener runs only when
        // another tab was selected.
        if (type != null) {
            type.getChildAt(0).performClick();
        }
    }

    /**
     * Read by getRequestData on every request, so a tab change affects the next refresh and every
     * later page.
     */
    int status;
    RadioGroup type;
    MyAdapter adapter;


    class MyPullRefreshHelper extends IPackageIdPullRefreshHelper<IncomePackage, IncomePackage.PagedResponse> {
        View noRecordsTip;

        public MyPullRefreshHelper(Context context) {
            super(context, IncomePackageListFragment.this.findViewById(R.id.swipeRefreshLayout), IncomePackage.PagedResponse.class, 10, 0);
            noRecordsTip = IncomePackageListFragment.this.findViewById(R.id.noRecordLayout, true);
        }

        @Override
        public void setOnLoadListener() {
            // Loading more pages goes through a SimpleOnLoadListener wrapping this helper.
            refreshLayout.setOnLoadListener(new SimpleOnLoadListener(this));
        }

        @Override
        public IHttpCommand getCommand() {
            return HttpCommand.unfetchlist;
        }

        @Override
        protected Map<String, String> getRequestData(int page) {
            // With package_id 0 the requested page is used as given. Otherwise the request is
            // pinned to the first page and package_id is added.
            if (package_id == 0) {
                return BaseActivity.keyValueMap("status", IncomePackageListFragment.this.status, "page", page, "pagesize", PAGE_SIZE);
            } else {
                return BaseActivity.keyValueMap("status", IncomePackageListFragment.this.status, "page", FIRST_PAGE, "pagesize", PAGE_SIZE, "package_id", package_id);
            }
        }

        @Override
        protected IBaseAdapter<IncomePackage> getAdapter() {
            // The adapter is made once and stored on the fragment, so refreshes and tab changes
            // reuse the same instance.
            return (IncomePackageListFragment.this.adapter != null) ? IncomePackageListFragment.this.adapter : (IncomePackageListFragment.this.adapter = new MyAdapter(context));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void showEmptyDataTip(boolean show) {
            // Shows or hides noRecordLayout, looked up once in the constructor.
            Helper.show(noRecordsTip, show);
        }
    }

    class MyAdapter extends IBaseAdapter<IncomePackage> implements View.OnClickListener {
        /**
         * A layout resource id serves as the view-tag key; View.setTag(int, Object) requires an
         * application resource id.
         */
        static final int KEY = R.layout.income_package_list_item_layout;

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = getView(position, convertView, parent, R.layout.income_package_list_item_layout);
            // Each row view keeps one Holder under KEY, created on first bind and reused when the
            // row is recycled.
            Holder holder = (Holder) convertView.getTag(KEY);
            if (holder == null) {
                convertView.setTag(KEY, holder = new Holder());
            }
            // initView true resets the number-fold arrow on every bind; listeners are set again
            // afterwards to cover any buttons just added.
            holder.update(getItem(position), true);
            holder.setOnClickListener();
            return convertView;
        }

        // walks up the view tree until the item view holding the Holder tag is found
        Holder getHoler(View v) {
            // The search starts at the parent, so the clicked view's own tag is never checked. It
            // climbs until a parent carries the Holder, so the clicked view must sit inside a
            // bound row.
            ViewGroup p = (ViewGroup) v.getParent();
            Holder holder = (Holder) p.getTag(KEY);
            if (holder == null) {
                return getHoler(p);
            }
            return holder;
        }

        @Override
        public void onClick(View v) {
            Holder holder = getHoler(v);
            switch (v.getId()) {
                case R.id.textViewQrcode:
                    // The QR payload is the user's mobile number and the pickup code, joined by
                    // "#".
                    Common.showQrCode(context, Common.getMobile(context) + "#" + holder.p.code);
                    break;
                case R.id.packageNumberLayout:
                    holder.togglePackageNumbers(true, false);
                    break;
                case R.id.imageViewFold:
                case R.id.textViewDetail:
                    fold(holder, true);
                    break;
                // The action buttons are generic inflated views, so they are told apart by their
                // label text, taken from actionA and actionB.
                default:
                    TextView textView = (TextView) v;
                    switch (textView.getText().toString()) {
                        case "送件到家":
                            sendPackage2Home(holder.p);
                            break;
                        case "详情":
                            fold(holder, false);
                            break;
                    }
                    break;
            }
        }

        /**
         * The fold state is stored on the data item, so it survives row recycling. Redrawing with
         * initView false keeps the arrow state.
         */
        void fold(Holder holder, boolean fold) {
            holder.p.unfold = !fold;
            holder.update(holder.p, false);
        }

        class Holder {
            IncomePackage p;
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            View timeout = findViewById(R.id.imageViewStatusTimeout);
            View pay = findViewById(R.id.imageViewStatusCarriageForward);
            View merge = findViewById(R.id.imageViewStatusCombine);
            View imageViewFold = findViewById(R.id.imageViewFold);
            View foldArrow = findViewById(R.id.imageViewArrow);
            View packageNumberLayout = findViewById(R.id.packageNumberLayout);
            ViewGroup buttonsLayout = (ViewGroup) findViewById(R.id.buttonsLayout);
            TextView textViewQrcode = (TextView) findViewById(R.id.textViewQrcode);
            TextView textViewNumbers = (TextView) findViewById(R.id.textViewPackageNumber);
            TextView textViewAddress = (TextView) findViewById(R.id.textViewAddress);
            TextView textViewDetail = (TextView) findViewById(R.id.textViewDetail);

            /**
             * The arrow's enabled flag doubles as the folded state. toggle flips it only for
             * merged packages, and init resets it to folded. Calls that are neither init nor for a
             * merged package change nothing. Folded shows the first number. Unfolded puts one
             * number per line, each with the company prefix. Example: company "X", numbers "a,b"
             * become ",a,b", then "\nX-a\nX-b", then after substring(1) "X-a\nX-b".
             */
            void togglePackageNumbers(boolean toggle, boolean init) {
                if (init || p.is_merge) {
                    if (toggle && p.is_merge) {
                        foldArrow.setEnabled(!foldArrow.isEnabled());
                    } else if (init) {
                        foldArrow.setEnabled(true);
                    }
                    boolean fold = foldArrow.isEnabled();
                    String header = p.mail_company + "-";
                    if (fold) {
                        textViewNumbers.setText(header + (p.is_merge ? p.number.split(",")[0] : p.number));
                    } else {
                        String n = "," + p.number;
                        n = n.replaceAll(",", "\n" + header);
                        textViewNumbers.setText(n.substring(1));
                    }
                }
            }

            void setOnClickListener() {
                textViewQrcode.setOnClickListener(MyAdapter.this);
                imageViewFold.setOnClickListener(MyAdapter.this);
                textViewDetail.setOnClickListener(MyAdapter.this);
                packageNumberLayout.setOnClickListener(MyAdapter.this);
                for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
                    buttonsLayout.getChildAt(i).setOnClickListener(MyAdapter.this);
                }
            }

            /**
             * actionA adds home delivery; actionB offers details only. Labels must match the text
             * cases in onClick.
             */
            final String[] actionA = {"送件到家", "详情"};
            final String[] actionB = {"详情"};

            public void update(IncomePackage p, boolean initView) {
                this.p = p;
                String[] action;
                // Only status-0 packages show the pickup code. Only those at terminal type 3 with
                // delivery_oauth get the home-delivery button.
                if (p.status == 0) {
                    textViewQrcode.setText("取件码：" + p.code);
                    textViewQrcode.setVisibility(View.VISIBLE);
                    if (p.terminal_type == 3 && p.delivery_oauth) {
                        action = actionA;
                    } else {
                        action = actionB;
                    }
                } else {
                    textViewQrcode.setVisibility(View.GONE);
                    action = actionB;
                }
                Helper.show(foldArrow, p.is_merge);
                togglePackageNumbers(false, initView);
                textViewAddress.setText("取件点：" + p.fetch_addr);
                // Unfolded shows the timeline text and fold icon instead of the action buttons;
                // folded does the reverse.
                if (p.unfold) {
                    Helper.show(textViewDetail, imageViewFold);
                    Helper.gone(buttonsLayout);
                    textViewDetail.setText(getStepInfo(p));
                } else {
                    Helper.gone(textViewDetail, imageViewFold);
                    Helper.show(buttonsLayout);
                    updateActionButtons(action);
                }
                // The timeout mark needs status 0 and out_flag; the payment mark needs a positive
                // total; the merge mark follows is_merge.
                Helper.show(timeout, p.status == 0 && p.out_flag);
                Helper.show(pay, p.total > 0);
                Helper.show(merge, p.is_merge);
            }

            void updateActionButtons(String[] names) {
                // The row only grows: buttons are added until there are enough, and extras are
                // hidden. Example: one button exists and actionA needs two, so one is added; a
                // later actionB hides the second.
                while (buttonsLayout.getChildCount() < names.length) {
                    buttonsLayout.addView(inflater.inflate(R.layout.send_package_list_item_button_layout, buttonsLayout, false));
                }
                for (int i = 0; i < buttonsLayout.getChildCount(); i++) {
                    TextView textView = (TextView) buttonsLayout.getChildAt(i);
                    if (i < names.length) {
                        textView.setText(names[i]);
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Times are server seconds, multiplied by 1000L into long milliseconds. Each step
             * after storing is added only when its time is above zero. Example: store_time
             * 1500000000 becomes 1500000000000 ms.
             */
            String getStepInfo(IncomePackage p) {
                StringBuilder sb = new StringBuilder();
                long time = p.store_time * 1000L;
                sb.append(f.format(new Date(time))).append(" 快递员（").append(p.storer_mobile).append("）投递完成");
                if (p.total > 0) {
                    sb.append("，该快件需要支付").append(String.format("%.1f元，请到取件点通过快递柜屏幕提示提取快件", p.total));
                }
                time = p.getFetchTime() * 1000L;
                if (time > 0) {
                    sb.append("\n").append(f.format(new Date(time))).append(" 取走快件");
                    // The line about the payment transfer is added only for a fetched package with
                    // pay_status 1.
                    if (p.pay_status == 1) {
                        sb.append("\n").append(String.format("您支付的%1$.1f元到付金额已转至快递员（%2$s）个人账户", p.total, p.storer_mobile));
                    }
                }
                time = p.getOutTime() * 1000L;
                if (time > 0) {
                    sb.append("\n").append(f.format(new Date(time))).append(" 快件存放超过48小时后每24小时将产生1元超时费，超过120小时可能被快递员撤回，请尽快取件");
                }
                time = p.getFetchBackTime() * 1000L;
                if (time > 0) {
                    sb.append("\n").append(f.format(new Date(time))).append(" 快递员（").append(p.storer_mobile).append("）撤回快件，取件请直接联系快递员");
                }
                return sb.toString();
            }
        }
    }

    /**
     * The dialog shows the pickup address, business time and delivery charge. Either button
     * dismisses it; only commit posts homeDelivery with this package_id and plays the OK animation
     * on reply.
     */
    void sendPackage2Home(final IncomePackage p) {
        final Dialog dialog = CommonBase.showDialog(context, R.layout.send_to_home_dialog_layout);
        XCommon.setText(dialog, R.id.textViewAddress, p.fetch_addr);
        XCommon.setTextWithFormat(dialog, R.id.textViewTime, p.business_time);
        XCommon.setTextWithFormat(dialog, R.id.textViewPrice, p.delivery_charge);
        final View close = dialog.findViewById(R.id.buttonClose);
        final View commit = dialog.findViewById(R.id.buttonCommit);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // View does not override equals, so this is an identity check against the commit
                // button.
                if (v.equals(commit)) {
                    sendRequest(HttpCommand.homeDelivery, new OnResponseListener(context) {
                        @Override
                        public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                            Common.showOkAnimation(context, null);
                            return false;
                        }
                    }, "package_id", p.package_id);
                }
            }
        };
        close.setOnClickListener(onClickListener);
        commit.setOnClickListener(onClickListener);
    }

}
