/*
 * Shows the live progress of one sent package from a PackageDetail held in p. The detail comes
 * from the launching intent, or else from a sendPackageDetail request using the id in the intent;
 * initView then rebuilds the whole screen from it. While the package is unfinished, a Handler
 * reposts one Runnable that re-requests the detail every delay milliseconds and rebuilds the
 * screen; onPause and onDestroy remove it and onResume restarts it. The public methods taking a
 * View act on the same p: cancel, pay, share, change courier company and rate.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.google.gson.annotations.SerializedName;
import com.cymemex.ebox.activity.PackageGradeActivity;
import com.cymemex.ebox.activity.SendPackageFeedbackActivity;
import com.cymemex.ebox.base.MailCompany;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.InnerGoings;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.data.ShareInfo;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.ebox.util.Kuaidi100Util;
import com.cymemex.ebox.util.MessageUtil;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.base.CallbackOne;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.SilentResponseListener;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.cymemex.eboxlibrary.util.Share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SendPackageStepsActivity extends IBaseActivity implements View.OnClickListener {

    /**
     * Requests the detail first, then opens this activity with the parsed detail as its extra, and
     * closes CommitPackageInfoActivity once the response arrives.
     */
    public static void start(final Context context, int package_id) {
        sendRequest(context, HttpCommand.sendPackageDetail, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket msg, Dialog requestDialog) {
                PackageDetail p = Helper.parseResponse(msg, PackageDetail.class);
                XIntent.startActivity(context, SendPackageStepsActivity.class, p);
                BaseActivity.finish(context, CommitPackageInfoActivity.class);
                return false;
            }
        }, "package_id", package_id);
    }

    /**
     * Poll interval in milliseconds, passed to Handler.postDelayed, so 5000 means one detail
     * request about every 5 seconds.
     */
    int delay = 5000;
    /**
     * Built once, on the first refresh, and reused afterwards, so removeCallbacks always matches
     * the instance that was posted.
     */
    Runnable update;
    ViewGroup finishStepsLayout;
    ImageView fold;
    TextView unfoldAction;
    /**
     * Current detail. Every successful poll replaces it, and every view and click handler reads
     * it.
     */
    PackageDetail p;
    /**
     * Stays null until the first refresh, so onPause and onDestroy check for null before removing
     * callbacks.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Null when the caller put only a package id in the intent, not a full detail.
        p = XIntent.readSerializableExtra(this, PackageDetail.class);

        if (p == null) {
            // Falls back to 0 when the intent carries no id.
            int id = XIntent.readSerializableExtra(this, Integer.class, 0);
            fetchData(id);
        } else {
            initView();
        }
    }

    void fetchData(int package_id) {
        sendRequest(context, HttpCommand.sendPackageDetail, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket msg, Dialog requestDialog) {
                PackageDetail p = Helper.parseResponse(msg, PackageDetail.class);

                // Stores the fetched detail back into the intent, so later reads of this intent
                // see it instead of the bare id.
                XIntent.putSerializableExtra(getIntent(), p);
                SendPackageStepsActivity.this.p = p;
                initView();
                // onResume ran before the detail was here, so polling starts now.
                if (!p.isFinished()) {
                    refresh();
                }
                return false;
            }

            // Without a detail the screen has nothing to show, so dismissing the failure dialog
            // closes the activity.
            @Override
            public void onFailed() {
                super.onFailed();
                Dialog d = getFailedDialog();
                if (d != null) {
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SendPackageStepsActivity.this.finish();
                        }
                    });
                }
            }
        }, "package_id", package_id);
    }

    /**
     * Runs on first load and again after every poll. setContentView replaces the whole view tree,
     * so listeners, visibility and the fold state are rebuilt from p each time.
     */
    void initView() {
        setContentView(R.layout.send_package_steps_layout);

        View receiver = findViewById(R.id.receiverLayout);
        HomeFragment.updateReceiverLayout(receiver, p);
        Helper.gone(receiver.findViewById(R.id.textViewInfo));
        receiver.setOnClickListener(this);

        initStepLayout();
        initPackageGoings();
        initCancelButton();
        initFloatPanel();
    }

    void initStepLayout() {
        unfoldAction = (TextView) findViewById(R.id.textViewFoldLabel);
        unfoldAction.setOnClickListener(this);
        fold = (ImageView) findViewById(R.id.stepFold);

        showFinishSteps();
        initNextSteps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (p != null && !p.isFinished()) {
            refresh();
        }
    }

    /**
     * The first call waits one delay before polling. Any later call drops the pending run and
     * polls at once. For example, onResume after onPause with delay 5000 polls immediately, then
     * every 5000 ms.
     */
    void refresh() {
        if (update == null) {
            update = new Runnable() {
                @Override
                public void run() {
                    // Rescheduling comes before the request, so the chain keeps running even when
                    // a request fails or gets no reply.
                    handler.postDelayed(update, delay);
                    sendRequest(context, HttpCommand.sendPackageDetail, new SilentResponseListener(context) {
                        @Override
                        public void onSuccess(ResponsePacket msg) {
                            p = Helper.parseResponse(msg, PackageDetail.class);

                            // Keeps the intent's extra in step with the newest detail.
                            XIntent.putSerializableExtra(SendPackageStepsActivity.this, p);
                            initView();
                        }
                    }, "package_id", p.package_id);
                }
            };
        }
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(update, delay);
        } else {
            // A pending poll is dropped first, so only one chain runs.
            handler.removeCallbacks(update);
            handler.post(update);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(update);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(update);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lists the completed steps as numbered rows. Each list entry is a string resource id, and row
     * position 0 is labelled "1".
     */
    void showFinishSteps() {
        finishStepsLayout = (ViewGroup) findViewById(R.id.finishStepsLayout, true);
        // Starts from an empty container, so rows from an earlier build are not kept.
        finishStepsLayout.removeAllViews();
        List<Integer> finishSteps = p.getFinishStepNames();
        addView(finishStepsLayout, finishSteps, new ViewAdapter<Integer>() {
            @Override
            public View getView(LayoutInflater inflater, int count, int position, Integer infoRid) {
                View view = inflater.inflate(R.layout.finish_step_layout, null);
                XCommon.setText(view, R.id.textViewNumber, String.valueOf(position + 1));
                XCommon.setText(view, R.id.textViewTitle, context.getString(infoRid));

                return view;
            }
        });
    }

    /**
     * Child 0 of stepsLayout is skipped. Each later child is shown only if its id is in nextSteps,
     * and the first id in that list is the active step. For example, nextSteps [step3, step4]
     * makes step3 white with its icon enabled and its action button shown, while step4 is visible
     * but has no button.
     */
    void initNextSteps() {
        List<Integer> nextSteps = p.getNextStepViewIds();
        ViewGroup stepLayout = (ViewGroup) findViewById(R.id.stepsLayout, false);
        for (int i = 1; i < stepLayout.getChildCount(); i++) {
            View step = stepLayout.getChildAt(i);
            int index = nextSteps.indexOf(step.getId());
            step.setVisibility(index != -1 ? View.VISIBLE : View.GONE);
            if (index != -1) {
                boolean active = index == 0;
                showActionButton((ViewGroup) step, active);
                if (active) {
                    step.setBackgroundColor(Color.WHITE);
                    step.findViewById(R.id.titleIcon).setEnabled(true);
                    // For the active fetch step, store_mobile decides which button is offered:
                    // calling the courier when a phone number exists, or changing the company when
                    // it does not.
                    if (step.getId() == R.id.step3) {
                        boolean hasPhone = !TextUtils.isEmpty(p.store_mobile);
                        findViewByIdThenShow(R.id.buttonCallCourier_fetchStep, hasPhone);
                        findViewByIdThenShow(R.id.changePackageCompany_fetchStep, !hasPhone);
                    }
                }
            }
        }

        XCommon.setText(this, R.id.textViewFetchTip, p.getFetchTip());
        XCommon.setTextWithFormat(this, R.id.textViewMoney, p.getToPayMoney());
        XCommon.setTextWithFormat(this, R.id.textViewCoupon, p.getDiscount(), p.getDiscount() > 0);
        // Whether the money row is hidden depends on how many steps remain.
        Helper.gone(findViewById(R.id.moneyLayout), nextSteps.size() > 1);

        XCommon.setTextWithFormat(this, R.id.textViewFetchBack, p.terminal_name);
    }

    /**
     * Walks the step's view tree recursively. A TextView, which includes Button, counts as the
     * action button only if its tag equals the text of send_package_list_item_button.
     */
    void showActionButton(ViewGroup step, boolean enabled) {
        String action = getString(R.string.send_package_list_item_button);
        for (int j = 0; j < step.getChildCount(); j++) {
            View child = step.getChildAt(j);

            // 对button的可用与否进行特别处理
            if (child instanceof TextView) {
                if (child.getTag() != null && child.getTag().equals(action)) {
                    child.setVisibility(enabled ? View.VISIBLE : View.GONE);
                }
            } else if (child instanceof ViewGroup) {
                showActionButton((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Keeps every child up to and including the package-number row and removes the rows after it.
     * It then appends the tracking timeline again.
     */
    void initPackageGoings() {
        final ViewGroup kuaidi = (ViewGroup) findViewById(R.id.kuaidiLayout, false);
        final List<InnerGoings> goings = p.getInnerGoings();

        View packageNumber = kuaidi.findViewById(R.id.packageNumberLayout);
        showPackageNumber(packageNumber);

        int start = kuaidi.indexOfChild(packageNumber);
        while (kuaidi.getChildCount() > start + 1) {
            kuaidi.removeViewAt(start + 1);
        }

        // Only the package's own inner entries are sorted. Entries fetched from Kuaidi100Util keep
        // the order in which they arrive.
        Collections.sort(goings, new Comparator<Kuaidi100Util.Goings>() {

            @Override
            public int compare(Kuaidi100Util.Goings lhs, Kuaidi100Util.Goings rhs) {
                // Larger times first, giving newest-first order. For example, times 200 and 100
                // give -1, so the 200 entry sorts ahead.
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
        });

        // Without a tracking number, or before payment, only inner entries are shown. Otherwise
        // the fetched entries are shown first, with the inner entries appended after them, once
        // the asynchronous callback runs.
        if (TextUtils.isEmpty(p.number) || !p.isPaid()) {
            // Copies into a list of the Goings supertype, the element type that showPackageGoings
            // takes.
            List<Kuaidi100Util.Goings> list = new ArrayList<Kuaidi100Util.Goings>();
            list.addAll(goings);
            showPackageGoings(kuaidi, list);
        } else {
            new Kuaidi100Util(this, p.number).fetchData(new CallbackOne<List<Kuaidi100Util.Goings>>() {
                @Override
                public final void onCallback(List<Kuaidi100Util.Goings> list) {
                    list.addAll(goings);
                    showPackageGoings(kuaidi, list);
                }
            });
        }

    }

    /**
     * The copy and share icons follow whether the package number is visible, and the number row
     * follows whether there is any number to show.
     */
    void showPackageNumber(View packageNumber) {
        XCommon.setTextWithFormat(this, R.id.textViewPackageNumber, p.getShowPackageNumber());
        findViewById(R.id.imageViewCopy, !p.isVisiblePackageNumber());
        findViewById(R.id.imageViewShare, !p.isVisiblePackageNumber());
        Helper.gone(packageNumber, TextUtils.isEmpty(p.getShowPackageNumber()));
    }

    /**
     * Draws each entry as a timeline row. The first row shows the "new" icon in place of its dot
     * and has no top line, and the last row has no bottom line. For count 3: row 0 hides dot and
     * top line, row 1 hides the icon, row 2 hides icon and bottom line.
     */
    void showPackageGoings(View kuaidi, final List<Kuaidi100Util.Goings> list) {

        addView((ViewGroup) kuaidi, list, new ViewAdapter<Kuaidi100Util.Goings>() {
            @Override
            public View getView(LayoutInflater inflater, int count, int position, Kuaidi100Util.Goings goings) {
                View view = inflater.inflate(R.layout.kuaidi_item_layout, null);
                ImageView dot = (ImageView) view.findViewById(R.id.imageViewDot);
                ImageView icon = (ImageView) view.findViewById(R.id.imageViewNew);
                View titleLineTop = view.findViewById(R.id.imageViewLineTop);
                View titleLineBottom = view.findViewById(R.id.imageViewLineBottom);

                if (position == 0) {
                    // A single entry is both first and last, so both connecting lines are hidden.
                    if (list.size() == 1) {
                        hide(dot, titleLineTop, titleLineBottom);
                    } else {
                        hide(dot, titleLineTop);
                    }
                    // From here on dot points to the new icon, so the grey recolour below applies
                    // to the icon shown in the first row.
                    dot = icon;
                } else if (position == count - 1) {
                    hide(icon, titleLineBottom);
                } else {
                    hide(icon);
                }

                TextView tv = XCommon.setText(view, R.id.textViewTime, goings.time);
                TextView tvInfo = XCommon.setText(view, R.id.textViewInfo, goings.info);

                // Only the package's inner entries react to a rejection. Disabled entries are
                // drawn through setEnabled(false), and the first enabled entry gets the grey
                // new-icon.
                if (goings instanceof InnerGoings) {
                    InnerGoings inner = (InnerGoings) goings;
                    if (p.isRejected()) {
                        if (!inner.enable) {
                            disabled(dot, tv, tvInfo);
                        }
                        if (position == 0 && inner.enable) {
                            dot.setImageResource(R.drawable.kuaidi_new_gray);
                        }
                    }
                }

                return view;
            }
        });
    }

    void disabled(View... v) {
        for (View view : v) {
            view.setEnabled(false);
        }
    }

    /**
     * INVISIBLE rather than GONE, so hidden dots and lines still take up their space and the rows
     * stay aligned.
     */
    void hide(View... v) {
        for (View view : v) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.receiverLayout:
                XIntent.startActivity(context, SendPackageDetailActivity.class, p);
                break;

            // Toggles the completed-step list and the arrow icon.
            case R.id.textViewFoldLabel:
                boolean show = !finishStepsLayout.isShown();
                Helper.show(finishStepsLayout, show);
                fold.setImageResource(show ? R.drawable.steps_action_unfold : R.drawable.steps_action_fold);

                // On the first toggle the label's text is saved in its tag, so it can be restored
                // later. The label is blanked while the list is open. For example, the first tap
                // shows the list and empties the label; the next tap hides the list and restores
                // the text.
                if (unfoldAction.getTag() == null) {
                    unfoldAction.setTag(unfoldAction.getText());
                }
                unfoldAction.setText(show ? "" : unfoldAction.getTag().toString());
                break;
        }
    }

    void initCancelButton() {
        findViewById(R.id.topRightIcon, p.isFinished());
    }

    /**
     * Only the positive button of the decision dialog sends cancelOrder. On success, true is
     * posted on EventBus with tag "refresh_tag" for subscribers, and the screen closes. A package
     * that cannot be cancelled just shows its cancel tip.
     */
    public void cancelOrder(View v) {
        if (p.cancelable()) {
            CommonBase.showDecisionDialog(context, p.getCancelTip(), "否", "是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        sendRequest(HttpCommand.cancelOrder, new OnResponseListener(context) {
                            @Override
                            public boolean onResponse(ResponsePacket msg, Dialog dialog) {
                                // The dialog here is the request's own dialog, not the
                                // confirmation dialog already dismissed above.
                                dialog.dismiss();
                                EventBus.getDefault().post(true, "refresh_tag");
                                SendPackageStepsActivity.this.finish();
                                return true;
                            }
                        }, "package_id", p.package_id);
                    }
                }
            });
        } else {
            Helper.showDialog(context, p.getCancelTip());
        }
    }

    public void showQrcode(View v) {
        Dialog qrDialog = Common.showQrCode(context, p.code);
        XCommon.setText(qrDialog, R.id.textViewQrcode, p.code, true);
    }

    public void nearbyEbox(View v) {
        XIntent.startActivity(context, SendPackageActivity.class, p.terminal_id);
    }

    public void callCourier(View v) {
        Helper.startCall(context, p.store_mobile);
    }

    public void toPay(View v) {
        XIntent.startActivity(context, PayActivity.class, p);
    }

    /**
     * Fills the package id into the "{package_id}" placeholder of the share URL. For example, id
     * 42 turns "{package_id}" into "42" before the URL is formatted and shared.
     */
    public void share(View view) {
        sendRequest(HttpCommand.shareGetDiscount, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket msg, Dialog requestDialog) {
                ShareInfo share = Helper.parseResponse(msg, ShareInfo.class);
                String url = share.url.replace("{package_id}", String.valueOf(p.package_id));
                Share.show(SendPackageStepsActivity.this, share.title, share.message, share.img, CommonBase.formatAdUrl(context, url));
                return false;
            }
        });
    }

    <T> void addView(final ViewGroup kuaidi, final List<T> list, ViewAdapter<T> viewAdapter) {
        // Builds one view per item in list order through the adapter and appends it to the
        // container. An empty list adds nothing. count is passed along so the adapter can tell
        // which row is last.
        LayoutInflater inflater = LayoutInflater.from(context);

        int count = list.size();
        for (int i = 0; i < count; i++) {
            View view = viewAdapter.getView(inflater, count, i, list.get(i));
            kuaidi.addView(view);
        }
    }

    /**
     * Passes the row position and the total count together with the item, so first and last rows
     * can be styled differently.
     */
    interface ViewAdapter<T> {
        View getView(LayoutInflater inflater, int count, int position, T t);
    }

    public void copyPackageNumber(
            View v) {
        // Copies the same number shown on screen, with an empty clip label.
        Helper.copy(this, "", p.getShowPackageNumber());
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    public void sharePackageGoings(View v) {
        // The response map must hold logic_url. The share title is built from the mail company
        // name followed by the tracking number.
        sendRequest(HttpCommand.pacLogic, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket msg, Dialog requestDialog) {
                String url = Helper.parse2map(msg).get("logic_url").toString();
                String title = "我使用易泊寄出了一个快件，" + p.getMailCompany().name + p.number;
                Dialog d = CommonBase.showDialog(context, R.layout.choose_send_type_layout);
                MessageUtil.showChooseSendTypeDialog((Activity) context, d, "ShareGoings", url, title, "点击可查看快递物流详情");
                return false;
            }
        }, "package_id", p.package_id);
    }

    public void setAddressByWeb(View v) {
        // The second slot of the name array is left null, and only the sender name is passed.
        String[] nameMsg = new String[] { p.send_name, null };
        XIntent.startActivity(context, ReceiverAddressByWebActivity.class, nameMsg, p.package_id);
    }

    public void setAddressBySelf(View v) {
        XIntent.startActivity(context, AddressManager.class, false, p.package_id);
    }

    public void feedback(View v) {
        SendPackageFeedbackActivity.start(context, p.package_id);
    }

    /**
     * Rating is open only when the package is finished and not yet rated (rating_star 0). In every
     * other case the click listener is cleared and the stored stars are shown.
     */
    void initFloatPanel() {
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        boolean finished = p.isFinished();
        View ratingLayout = findViewById(R.id.ratingBarLayout);
        if (finished && p.rating_star == 0) {
            ratingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageGradeActivity.start(context, p);
                }
            });
            ratingBar.setRating(0);
        } else {
            ratingLayout.setOnClickListener(null);
            ratingBar.setRating(p.rating_star);
        }
        findViewByIdThenShow(R.id.ratingTitle, finished);
        findViewByIdThenShow(R.id.ratingBarLayout, finished);
        findViewByIdThenShow(R.id.buttonShare, finished);
    }

    /**
     * Receives rating results through EventBus tag "tag_rating". A value of -1 resets the bar to 0
     * and leaves it enabled. Any other value, for example 4.0, shows 4 stars and disables the bar.
     */
    @Subscriber(tag = "tag_rating")
    void onRatingFinished(float rating) {
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        if (rating == -1) {
            ratingBar.setRating(0);
        } else {
            ratingBar.setRating(rating);
            ratingBar.setEnabled(false);
        }
    }

    /**
     * Fetches the companies, lists them in a dialog, and submits the tapped one after the dialog
     * closes.
     */
    public void changePackageCompany(View v) {
        fetchCompanyList(new CallbackOne<List<Company>>() {
            @Override
            public void onCallback(List<Company> t) {
                final MailCompanyAdapter adapter = new MailCompanyAdapter(context, t);
                final Dialog dialog = CommonBase.showDialog(context, R.layout.choose_company_layout);
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        submitNewCompany(adapter.getItem(position));
                    }
                });
            }
        });
    }

    /**
     * Unwraps mc_list from the response and hands it to the caller's callback.
     */
    void fetchCompanyList(final CallbackOne<List<Company>> callbackOne) {
        sendRequest(HttpCommand.sendPackageCompanyList, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket msg, Dialog requestDialog) {
                Data data = Helper.parseResponse(msg, Data.class);
                callbackOne.onCallback(data.mc_list);
                return false;
            }
        }, "package_id", p.package_id);
    }

    /**
     * On success refresh is called. If polling is already running, this drops the pending run and
     * polls at once. If polling never started, a handler is created and the first poll waits one
     * delay.
     */
    void submitNewCompany(Company company) {
        sendRequest(HttpCommand.sendPackageChangedCompany, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket msg, Dialog requestDialog) {
                refresh();
                Helper.showDialog(context, getString(R.string.action_success_done));
                return false;
            }
        }, "package_id", p.package_id, "mc_id", company.id);
    }

    /**
     * Gson maps mc_id and mc_name onto id and name. The other fields are matched by their own
     * names. The two prices are shown with one decimal place.
     */
    static class Company {
        @SerializedName("mc_id")
        int id;
        @SerializedName("mc_name")
        String name;

        String send_city;
        String receiver_city;

        float first_price;
        float expand_price;
    }

    /**
     * Wrapper matching the response body, whose mc_list holds the companies.
     */
    static class Data implements KeepFiled {
        List<Company> mc_list;
    }

    /**
     * Shows each company's logo, its name, and either a route with prices or a prompt to choose a
     * destination first.
     */
    private class MailCompanyAdapter extends IBaseAdapter<Company> {

        MailCompanyAdapter(Context context, List<Company> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getView(position, convertView, parent, R.layout.choose_company_detail_item_layout);
            ImageView imgLogo = (ImageView) view.findViewById(R.id.imageView);
            TextView textLogo = (TextView) view.findViewById(R.id.textViewLogo);

            Company company = getItem(position);
            MailCompany c = MailCompany.parse(company.name);
            MailCompany.setLogo(c, company.name, imgLogo, textLogo);

            XCommon.setText(view, R.id.textViewCompany, company.name);

            String address;
            String price;
            // An empty receiver_city means no price and a prompt. Equal cities get the same-city
            // label. Otherwise a "send to receiver" route is shown. For example, first_price 12
            // and expand_price 2 print as 12.0 and 2.0.
            if (TextUtils.isEmpty(company.receiver_city)) {
                address = "选择收件地后查看价格";
                price = "";
            } else {
                price = String.format("首重%.1f元 续重%.1f元", company.first_price, company.expand_price);
                if (company.receiver_city.equals(company.send_city)) {
                    address = "同城";
                } else {
                    address = String.format("%s 到 %s", company.send_city, company.receiver_city);
                }
            }
            XCommon.setText(view, R.id.textViewAddress, address);
            XCommon.setText(view, R.id.textViewPrice, price);

            return view;
        }
    }
}
