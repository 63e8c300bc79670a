/*
 * Shows one package's details from the PackageDetail carried by the starting intent, and offers
 * cancelling the order, hiding a timed-out order, tracking the shipment and showing the terminal
 * on a map. onCreate fills the parts that don't change here (photos, terminal, sender, receiver),
 * then init() fills everything that depends on the status. When a storing countdown runs out,
 * checkChanges() fetches the detail again, replaces p and reruns init(). The newPackage flag
 * decides where the back key and a finished cancel lead. onDestroy stops the timer and unregisters
 * from EventBus.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.PackageDetail;
import com.cymemex.ebox.data.PackageStatus;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseListActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.PacakgeStatusDate;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PackageDetailActivity extends IBaseActivity {

    /**
     * Package being shown; checkChanges replaces it with a freshly fetched copy, and every handler
     * reads its package_id from here.
     */
    protected PackageDetail p;
    /**
     * At most one timer is kept: initCountDown cancels the old one before creating another, and
     * onDestroy cancels the last.
     */
    CountDownTimer countDownTimer;
    View statusInfoLayout;
    /**
     * When true, the back key and the dismissal after a successful cancel both call
     * updatePackageListview instead of the default back or the package list page.
     */
    boolean newPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky registration delivers a PackageDetail event even if it was posted before this
        // screen was created.
        EventBus.getDefault().registerSticky(this);
        setContentView(R.layout.package_detail_info_layout);

        // Expects the PackageDetail extra that PackageListPage.showPage and handleSwitch pass when
        // they start this screen.
        p = CommonBase.readSerializableExtra(this, PackageDetail.class);
        newPackage = p.newPackage;

        CommonBase.initPackageDetailIamges(context, (ViewGroup) findViewById(R.id.imageLayout), p.images, R.dimen.pacakge_detail_photo_size);
        h.setTextWithTagFormate(this, R.id.textViewProviderAddress, p.terminal_name);
        setAddressInfo(R.id.fromLayout, p.send_name, p.send_mobile, p.getFullSendAddress());
        setAddressInfo(R.id.toLayout, p.receiver_name, p.receiver_mobile, p.getFullReceiverAddress());
        init();
    }

    /**
     * Runs from onCreate and again from checkChanges after each refresh, so every step must
     * tolerate repeating; initCountDown cancels any earlier timer for that reason.
     */
    void init() {
        PackageStatus status = p.getPackageStatus();
        // The right-hand button's flag is set when the order can't be cancelled.
        findViewById(R.id.buttonRight, !p.cancelable());
        TextView textViewStatus = h.setText(this, R.id.textViewStatus, status.getName());
        initCountDown(textViewStatus);

        h.setTextWithTagFormate(this, R.id.textViewOrderNumber, p.package_id);

        // No courier name means nobody has taken the package yet, so the courier block is flagged
        // instead of filled.
        if (TextUtils.isEmpty(p.courier_family_name)) {
            findViewById(R.id.fetchInfoLayout, true);
        } else {
            h.setText(this, R.id.textViewCompany, p.mail_company);
            h.setText(this, R.id.textViewCourierName, p.courier_family_name);
        }

        initMoneyDetail();

        h.setTextWithTagFormate(this, R.id.textViewPackageNumber, p.number, TextUtils.isEmpty(p.number));

        findViewById(R.id.timeoutLayout, !p.isTimeout());

        statusInfoLayout = findViewById(R.id.statusInfoLayout);
        // The status-date rows are built through a callback that PacakgeStatusDate.prepare invokes
        // with the layout.
        PacakgeStatusDate.prepare(statusInfoLayout, new PacakgeStatusDate.InitItemListener() {

            @Override
            public void init(View statusInfoLayout) {
                List<PacakgeStatusDate> list = new ArrayList<PacakgeStatusDate>();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The package times are treated as seconds and scaled by 1000 to the milliseconds
                // the formatter expects.
                list.add(new PacakgeStatusDate("支付", p.pay_time * 1000, f));
                list.add(new PacakgeStatusDate("揽件", p.fetch_time * 1000, f));
                list.add(new PacakgeStatusDate("存入", p.store_time * 1000, f));
                list.add(new PacakgeStatusDate("下单", p.create_time * 1000, f));
                PacakgeStatusDate.initItem(context, list, statusInfoLayout);
            }
        });

    }

    /**
     * Both address blocks reuse the same child ids, so the text views are looked up inside the
     * given block; a name "A" and tel "123" show as "A 123".
     */
    void setAddressInfo(int layout, String name, String tel, String address) {
        View view = findViewById(layout);
        h.setText(view, R.id.textViewName, name + " " + tel);
        h.setText(view, R.id.textViewAddress, address);
    }

    /**
     * A weight of 0 means the price is not known yet, so the price block is flagged instead of
     * filled.
     */
    void initMoneyDetail() {
        if (p.weight == 0) {
            findViewById(R.id.priceLayout, true);
        } else {
            h.setTextWithTagFormate(this, R.id.textViewWeight, p.weight);
            h.setTextWithTagFormate(this, R.id.textViewExpressCost, p.postage);
            // Discount is postage minus the amount to pay: postage 12 and 10 to pay give 2, shown
            // with 10 as the money; equal amounts give 0 and the coupon row is hidden.
            float coupon = p.postage - p.getToPayMoney();
            if (coupon != 0) {
                h.setTextWithTagFormate(this, R.id.textViewCoupon, coupon);
                h.setTextWithTagFormate(this, R.id.textViewMoney, p.getToPayMoney());
            } else {
                h.gone(findViewById(R.id.couponLayout));
            }
        }
    }

    /**
     * Opens shipment tracking with the mail company's id and the waybill number.
     */
    public void showLogisticsInformation(View view) {
        Kuaidi100Activity.start(context, p.getMailCompany().id, p.number);
    }

    // EventBus will keep this event until a registration set up.

    @Subscriber
    void setNewPackageFlag(PackageDetail p) {
        // Only the arrival of the event matters; its contents are ignored. It is taken, so later
        // detail screens don't see it again.
        EventBus.getDefault().removeStickyEvent(p.getClass());
        // Later handling of back and cancel goes to MainActivity.
        newPackage = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so the default back handling doesn't run for a
        // new package.
        boolean result = true;
        if (newPackage && keyCode == KeyEvent.KEYCODE_BACK) {
            PackageListPage.updatePackageListview(context);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from firing checkChanges once the screen is gone, and
        // unregistering drops EventBus's reference to it.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for confirmation first; only the positive button sends cancelOrder, and on success a
     * done dialog whose dismissal leaves the screen.
     */
    public void onCancel(View view) {
        CommonBase.showDecisionDialog(context, "确定取消订单？", "否", "是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any other button, such as "否", only closes the dialog.
                if (which != DialogInterface.BUTTON_POSITIVE)
                    return;
                sendRequest(HttpCommand.cancelOrder, new OnResponseListener(context) {

                    @Override
                    public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                        progressDialog.dismiss();
                        if (packet.isSuccess()) {
                            Dialog dialog = h.showDialog(context, getString(R.string.action_success_done));
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // A new package returns to MainActivity; otherwise the package
                                    // list page is opened.
                                    if (newPackage) {
                                        PackageListPage.updatePackageListview(context);
                                    } else {
                                        BaseListActivity.start(context, PackageListPage.class);
                                    }
                                }
                            });
                        } else
                            onRequestFailed(context, packet);
                        return true;
                    }
                }, "package_id", p.package_id);
            }
        });
    }

    /**
     * Sends nodisplay for this package and opens the package list in the response callback,
     * without checking whether the request succeeded.
     */
    public void cancelTimeoutOrder(View view) {
        sendRequest(HttpCommand.nodisplay, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                BaseListActivity.start(context, PackageListPage.class);

                return false;
            }
        }, "package_id", p.package_id);
    }

    public void showEboxOnMap(View v) {
        // The map screen takes the terminal id as a string.
        ShowEboxOnMapActivity.show(context, String.valueOf(p.terminal_id));
    }

    public void toggleStatusInfoView(View v) {
        PacakgeStatusDate.toogle(statusInfoLayout);
    }

    /**
     * Fetches the detail first and starts this screen only once it has arrived, with newPackage
     * false.
     */
    public static void show(Context context, int package_id) {
        PackageListPage.showPage(context, PackageDetailActivity.class, package_id);
    }

    /**
     * Only packages waiting to be stored show a countdown; it sits right of the status text and
     * tracks p.getRemainingTime().
     */
    void initCountDown(final TextView textViewStatus) {
        boolean show = p.getPackageStatus().is2Store();
        final TextView countdown = (TextView) findViewById(R.id.textViewCountdown);
        h.show(countdown, show);
        if (show) {
            // The countdown is shifted right by the drawn width of the status text plus its left
            // padding: 80 px of text and 16 px padding give 96 px, so it appears just after the
            // text.
            float left = textViewStatus.getPaint().measureText(textViewStatus.getText().toString()) + textViewStatus.getPaddingLeft();
            countdown.setPadding((int) left, 0, 0, 0);
            // Time already used up shows no countdown and the status in the default colour;
            // otherwise it is coloured with the money colour.
            if (p.getRemainingTime() == 0) {
                countdown.setText("");
                textViewStatus.setTextColor(getResources().getColor(R.color.default_content));
            } else {
                textViewStatus.setTextColor(getResources().getColor(R.color.money));
                if (countDownTimer != null)
                    countDownTimer.cancel();
                // The pattern comes from the view's content description; in GMT a duration formats
                // as a time from zero, so 5,400,000 ms with a pattern such as "HH:mm" reads
                // "01:30".
                final SimpleDateFormat f = new SimpleDateFormat(countdown.getContentDescription().toString());
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Ticks once a minute
                countDownTimer = new CountDownTimer(p.getRemainingTime(), 60000L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdown.setText(f.format(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        countdown.setText("");
                        // Once time runs out the status has likely changed, so the detail is
                        // fetched again.
                        checkChanges();
                    }
                };
                countDownTimer.start();
                // Calling onTick directly shows the full remaining time at once, before the
                // timer's own first tick.
                countDownTimer.onTick(p.getRemainingTime());
            }
        }
    }

    /**
     * Reloads the detail and redraws only the status-dependent parts through init(); photos and
     * addresses from onCreate stay as they are.
     */
    void checkChanges() {
        BaseActivity.sendRequest(context, HttpCommand.sendPackageDetail, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                p = h.parseResponse(packet, PackageDetail.class);
                init();
                return false;
            }
        }, "package_id", p.package_id);

    }
}
