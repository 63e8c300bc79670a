/*
 * Runs the home screen: a row of shortcut buttons, an ad banner sized from the screen width, and a
 * short list of packages the user is sending. Each onResume fetches the list again and shows
 * either the list or the toSendPackageLayout, depending on whether the list is empty. Both send
 * buttons first ask the server whether an earlier package still needs payment. If it does, a
 * decision dialog offers to reopen that package's steps. Otherwise the commit-info screen opens.
 * EventBus registration in onCreate is paired with unregistering in onDestroy, which also stops
 * the banner helper.
 */
package com.cymemex.ebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.cymemex.ebox.base.MailCompany;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.util.IBaseFragment;
import com.cymemex.ebox.util.MyAdHelper;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.IBaseAdapter;
import com.cymemex.eboxlibrary.util.StatisticsUtil;

import java.util.List;

import org.simple.eventbus.EventBus;

public class HomeFragment extends IBaseFragment implements View.OnClickListener {
    /**
     * Cast from getActivity() in onCreate, so this fragment may only be hosted by MainActivity;
     * any other host fails there with a ClassCastException. Used to switch to the fetch tab.
     */
    MainActivity activity;
    ListView listView;
    /**
     * Replaced by a new instance on every successful fetch; the item click listener reads package
     * ids through this field, so clicks always see the latest list.
     */
    MyAdapter adapter;
    View progress;
    View toSendPackageLayout;
    /**
     * Built in onActivityCreated; the null check in onDestroy covers a fragment destroyed before
     * that step ran.
     */
    MyAdHelper adHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Registered as sticky so that events already posted as sticky are also delivered here;
        // the matching unregister is in onDestroy.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adHelper != null) {
            // Ends the helper's automatic ad changing, which runs on the Handler created for it in
            // onActivityCreated.
            adHelper.cancelAutoChangeAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every shortcut shares this fragment's onClick; sendPackage and sendPackage2 lead to the
        // same validation request.
        findViewById(R.id.sendPackage).setOnClickListener(this);
        findViewById(R.id.sendPackage2).setOnClickListener(this);
        findViewById(R.id.getPackage).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.nearby).setOnClickListener(this);
        findViewById(R.id.internationalExpress).setOnClickListener(this);
        toSendPackageLayout = findViewById(R.id.toSendPackageLayout, true);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the steps screen for the tapped row, using the package_id of the item at
                // that position in the current adapter.
                SendPackageStepsActivity.start(context, adapter.getItem(position).package_id);
            }
        });
        progress = findViewById(R.id.progressBar, true);
        // wh holds the banner width and height; the same pair feeds the image tail string given to
        // MyAdHelper and the height of ad_layout.
        int[] wh = getTopBarWidthHeight(getActivity());
        String tail = FrescoConfig.cropImageTailPx(wh[0], wh[1]);
        View adLayout = findViewById(R.id.ad_layout);
        ViewGroup.LayoutParams params = adLayout.getLayoutParams();
        // If the view has no layout params yet, new ones are made with the screen width. In both
        // cases only the height is forced to the banner height.
        if (params == null) {
            params = new LinearLayout.LayoutParams(wh[0], wh[1]);
        }
        params.height = wh[1];
        adLayout.setLayoutParams(params);
        adHelper = new MyAdHelper(context, findViewById(R.id.viewPager), findViewById(R.id.radioIndicator), new Handler(), tail);
    }

    /**
     * Width is the full window width; height is scaled by 380/750, multiplying first so integer
     * division loses less. Example: 1080 px wide gives 1080*380 = 410400, then /750 = 547 px high.
     */
    public static int[] getTopBarWidthHeight(Activity activity) {
        DisplayMetrics pixels = Helper.getWindowPixels(activity);
        // banner keeps a 750:380 aspect ratio
        return new int[]{pixels.widthPixels, pixels.widthPixels * 380 / 750};
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.sendPackage:
            case R.id.sendPackage2:
                validateSendPackage();
                break;

            case R.id.getPackage:
                // Each shortcut logs a statistics event before acting. Fetch does not start an
                // activity; it switches MainActivity to its fetch tab.
                StatisticsUtil.onEvent(context, "fetchPackage");
                activity.setCurrentTab(MainActivity.Tab.fetch);
                break;

            case R.id.scan:
                StatisticsUtil.onEvent(context, "scan");
                startActivity(new Intent(context, QRCodeScanActivity.class));
                break;

            case R.id.nearby:
                StatisticsUtil.onEvent(context, "nearby");
                startActivity(new Intent(context, SendPackageActivity.class));
                break;
            case R.id.internationalExpress:
                StatisticsUtil.onEvent(context, "internationalExpress");
                InternationalExpressActivity.start(context);
                break;
        }
    }

    /**
     * Filled by Helper.parseResponse from the sendPackageValid reply. needPay is true only when
     * both package_id is non-zero and status is 5. For example, status 5 with package_id 0 is
     * false, so a new package is started instead.
     */
    private static final class SendPackageValid implements KeepFiled {
        int status;
        int package_id;

        boolean needPay() {
            return package_id != 0 && status == 5;
        }
    }

    public void validateSendPackage() {
        BaseActivity.sendRequest(context, HttpCommand.sendPackageValid, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, final Dialog dialog) {
                // The parsed result is used without a null check, so the reply is expected to
                // always carry these fields.
                final SendPackageValid valid = Helper.parseResponse(packet, SendPackageValid.class);
                if (valid.needPay()) {
                    // The dialog text is the server's own message; only the positive button
                    // continues to the pending package.
                    CommonBase.showDecisionDialog(context, packet.getMessage(), "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The decision dialog is dismissed on either button, before the choice
                            // is checked.
                            dialogInterface.dismiss();
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                SendPackageStepsActivity.start(context, valid.package_id);
                            }
                        }
                    });
                    return false;
                } else {
                    CommitPackageInfoActivity.start(context);
                    return true;
                }
            }
        });
    }

    /**
     * A failed request for a cabinet door (ApplyCabinetActivity, ProviderInfoListActivity): the
     * server's message, as any failed request shows it.
     */
    public static void sendPackageFailed(Context context, ResponsePacket packet) {
        BaseActivity.onRequestFailed(context, packet);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list reflects changes made on screens opened from here.
        fetchPackages();
    }

    void fetchPackages() {
        // Requests page 0 of status-1 packages with a page size of 3. The progress view is handed
        // to the listener for the duration of the request.
        BaseActivity.sendRequest(context, HttpCommand.sendPackageList, new OnNewResponseListener(context, progress) {
            @Override
            public void onSuccess(ResponsePacket packet) {
                PackageDetail.Data data = Helper.parseResponse(packet, PackageDetail.Data.class);
                // data.list is read without a null check. An empty list hides the ListView and
                // shows the toSendPackageLayout prompt instead.
                if (data.list.isEmpty()) {
                    Helper.gone(listView);
                    Helper.show(toSendPackageLayout);
                } else {
                    Helper.show(listView);
                    Helper.gone(toSendPackageLayout);
                }
                // A new adapter is set even for an empty list, so rows from an earlier fetch never
                // linger.
                listView.setAdapter(adapter = new MyAdapter(context, data.list));
            }
        }, "status", 1, "page", 0, "pagesize", 3);
    }

    class MyAdapter extends IBaseAdapter<PackageDetail> {
        MyAdapter(Context context, List<PackageDetail> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inherited four-argument getView inflates package_receiver_layout or reuses
            // convertView, and all filling is delegated to updateReceiverLayout.
            convertView = getView(position, convertView, parent, R.layout.package_receiver_layout);
            PackageDetail i = getItem(position);
            updateReceiverLayout(convertView, i);
            return convertView;
        }
    }

    /**
     * Static and driven only by the view and package passed in; every view it touches must exist
     * in the given item layout.
     */
    public static void updateReceiverLayout(View convertView, PackageDetail p) {
        // When the receiver is missing, the address label is hidden and fixed placeholder texts
        // fill the name and address fields.
        Helper.gone(convertView.findViewById(R.id.textViewAddressLabel), p.hasNoReceiver());
        if (p.hasNoReceiver()) {
            XCommon.setText(convertView, R.id.textViewName, "由收件人填写");
            XCommon.setText(convertView, R.id.textViewAddress, "对方还没有填写收件信息");
        } else {
            XCommon.setTextWithFormat(convertView, R.id.textViewName, p.receiver_name, p.receiver_mobile);
            XCommon.setTextWithFormat(convertView, R.id.textViewAddress, p.getItemReceiverAddress());
        }
        XCommon.setTextWithFormat(convertView, R.id.textViewInfo, p.getStateInfo());
        // The tip view is shown only when tip is non-empty; the third argument carries that
        // visibility.
        XCommon.setText(convertView, R.id.textViewTip, p.tip, !TextUtils.isEmpty(p.tip));
        ImageView imgLogo = (ImageView) convertView.findViewById(R.id.imageViewLogo);
        TextView textLogo = (TextView) convertView.findViewById(R.id.textViewLogo);
        TextView name =(TextView) convertView.findViewById(R.id.textViewCompany);
        MailCompany company = p.getMailCompany();
        // Logo and short name both receive the resolved company and the raw mail_company value.
        MailCompany.setLogo(company, p.mail_company, imgLogo, textLogo);
        MailCompany.setShortName(company, p.mail_company, name);
        // Visibility is set both ways because row views are recycled and may still show an earlier
        // item's mark.
        convertView.findViewById(R.id.imageViewRefuse).setVisibility(p.isRejected() ? View.VISIBLE : View.GONE);
    }
}
