/*
 * Shows one incoming package's detail: its status, a pickup QR code, a countdown of the remaining
 * storage time, payment and fetch controls, and a store/fetch timeline. onCreate reads the
 * IncomePackageDetail from the intent, and init fills every view from the shared field p. The
 * static show method fetches a detail by id and opens this screen with it. checkChanges fetches
 * the same package_id again and reruns init only when the new detail differs, so views and the
 * countdown are rebuilt from the fresh copy. onResume triggers that refetch when p.needRefresh()
 * is true, and onDestroy cancels the timer.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePackageByScan;
import com.cymemex.ebox.data.IncomePackageDetail;
import com.cymemex.ebox.data.IncomePackageStatus;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.FrescoConfig;
import com.cymemex.eboxlibrary.PackageBigImagesActivity;
import com.cymemex.eboxlibrary.data.OnNewResponseListener;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.PacakgeStatusDate;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.widget.StateTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IncomePackageDetailActivity extends IBaseActivity {
    /**
     * Current detail, which every view and click handler reads; checkChanges replaces it only when
     * the server copy is not equal.
     */
    public IncomePackageDetail p;
    /**
     * Storage-time countdown. It is cancelled before a new one is built and again in onDestroy.
     */
    CountDownTimer countDownTimer;
    IncomePackageStatus status;
    View progress;
    TextView packageNumber;
    CheckBox packageNumberFold;
    View statusInfoLayout;
    TextView textViewStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_package_detail_layout);
        // The detail is read from an extra keyed by this class's name.
        p = (IncomePackageDetail) getIntent().getSerializableExtra(getClass().getName());
        progress = findViewById(R.id.progressBar, true);
        init();
    }

    /**
     * Can run more than once on the same views, so each step sets a view's text or visibility
     * outright instead of adding to it.
     */
    void init() {
        status = p.getPackageStatus();
        textViewStatus = h.setText(this, R.id.textViewStatus, status.getName());
        ImageView code = (ImageView) findViewById(R.id.imageViewQrcode);
        // The QR payload is the account mobile, then "#", then the package code.
        Bitmap bitmap = GetPackageBackActivity.createBitmap(Common.getMobile(context) + "#" + p.code, getResources().getDimensionPixelSize(R.dimen.qr_code_size));
        code.setImageBitmap(bitmap);
        h.setTextWithTagFormate(this, R.id.textViewQrcode, p.code);
        initCountDown(textViewStatus);
        h.setTextWithTagFormate(this, R.id.textViewProviderAddress, p.title);
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.imageView);
        // Combined packages get the multi-package placeholder until the image loads.
        FrescoConfig.setPlaceHolder(getResources(), draweeView, p.isCombinePackage() ? R.drawable.default_package_icon_multiple : R.drawable.default_package_icon);
        draweeView.setImageURI(Uri.parse(p.getOneImage(FrescoConfig.cropImageTail(context, R.dimen.pacakge_detail_photo_size))));
        packageNumberFold = (CheckBox) findViewById(R.id.packageNumberFold);
        // Only combined packages show a count; for single packages, both the count and the fold
        // checkbox are hidden.
        if (p.isCombinePackage()) {
            h.setText(this, R.id.textViewCount, p.getPackageCount());
        } else {
            h.gone(findViewById(R.id.textViewCount), packageNumberFold);
        }
        packageNumber = (TextView) findViewById(R.id.textViewPackageNumber);
        // Comma-separated package numbers are shown one per line; togglePackageNumbers folds them
        // to one line.
        h.setText(packageNumber, p.number.replaceAll(",", "\n"));
        h.show(findViewById(R.id.imageViewStatusTimeout), p.expired());
        h.show(findViewById(R.id.imageViewStatusCarriageForward), p.isCarriageForward());
        h.show(findViewById(R.id.imageViewStatusCombine), p.isCombinePackage());
        h.setText(this, R.id.textViewCompany, p.branch);
        h.setText(this, R.id.textViewCourierName, p.courier_name);
        View toPayLayout = findViewById(R.id.toPayLayout, true);
        // The pay section exists only for carriage-forward packages. The pay button is hidden once
        // the package is recalled or paid, and the whole section is hidden when it is recalled and
        // unpaid.
        if (p.isCarriageForward()) {
            ((StateTextView) findViewById(R.id.textViewPayTip)).setState(!p.isPaied());
            h.setTextWithTagFormate(this, R.id.textViewMoney, p.total);
            h.gone(findViewById(R.id.buttonPay), status.isBack() || p.isPaied());
            h.gone(toPayLayout, status.isBack() && !p.isPaied());
        }
        // Apply-fetch shows only for non-ebox packages that are still unfetched and, when carriage
        // forward, already paid.
        h.show(findViewById(R.id.applyFetchPackageLayout), !p.isEbox() && status.isUnfetch() && (!p.isCarriageForward() || p.isPaied()));
        statusInfoLayout = findViewById(R.id.statusInfoLayout);
        PacakgeStatusDate.prepare(statusInfoLayout, new PacakgeStatusDate.InitItemListener() {
            @Override
            public void init(View statusInfoLayout) {
                List<PacakgeStatusDate> list = new ArrayList<PacakgeStatusDate>();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Times arrive in seconds and are scaled to milliseconds, e.g. 1500000000 becomes
                // 1500000000000. The first row's label depends on whether the package was recalled
                // or fetched.
                list.add(new PacakgeStatusDate(p.getPackageStatus().isBack() ? "撤回" : "已取", p.fetch_time * 1000, f));
                list.add(new PacakgeStatusDate("存入", p.store_time * 1000, f));
                PacakgeStatusDate.initItem(context, list, statusInfoLayout);
            }
        });
    }

    /**
     * @param textViewStatus 状态
     */
    void initCountDown(TextView textViewStatus) {
        // gone is true only for a received package; in that case neither a hint nor a timer is
        // set.
        boolean gone = status == IncomePackageStatus.received;
        TextView countdown = (TextView) findViewById(R.id.textViewCountdown, gone);
        // init can rerun after checkChanges. Without this cancel, two timers would write to the
        // same view, and a timer left from an earlier status would keep overwriting it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!gone) {
            countdown.setText("");
            // The countdown is indented to start just after the status text: the measured width of
            // the status text, plus its left padding, plus the content padding.
            float left = textViewStatus.getPaint().measureText(textViewStatus.getText().toString()) + textViewStatus.getPaddingLeft() + getResources().getDimensionPixelSize(R.dimen.content_padding);
            countdown.setPadding((int) left, 0, 0, 0);
            // The hint is chosen in order: recalled, then expired, then a live countdown of the
            // remaining time.
            if (status.isBack()) {
                countdown.setHint("(快件已被撤回，取件请联系快递员)");
            } else if (p.expired()) {
                countdown.setHint("(物品存放超时，快递员即将撤回，请尽快取件)");
            } else {
                // The remaining duration in whole hours and minutes, e.g. 9000000 ms gives
                // "(剩余存放时间2小时30分)", and hours go past 24.
                String f = "(剩余存放时间%d小时%d分)";
                // Ticks once a minute over the remaining time, so the minutes shown step down by
                // one.
                countDownTimer = new CountDownTimer(p.getRemainingTime(), 60 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countdown.setText(String.format(f, millisUntilFinished / 3600000, millisUntilFinished / 60000 % 60));
                    }

                    @Override
                    public void onFinish() {
                        countdown.setText("");
                        countdown.setHint("(物品存放超时，快递员即将撤回，请尽快取件)");
                        // Once storage time runs out, the detail is refetched so the server's new
                        // status can redraw the screen.
                        checkChanges();
                    }
                };
                countDownTimer.start();
                // Fills the text at once, instead of waiting for the timer's first posted tick.
                countDownTimer.onTick(p.getRemainingTime());
            }
        }
    }

    void checkChanges() {
        sendRequest(HttpCommand.incomeOrderDetail, new OnNewResponseListener(context, progress) {
            @Override
            public void onSuccess(ResponsePacket packet) {
                IncomePackageDetail p = BaseActivity.h.parseResponse(packet, IncomePackageDetail.class);
                // An equal detail leaves the views and the running timer untouched.
                if (!IncomePackageDetailActivity.this.p.equals(p)) {
                    IncomePackageDetailActivity.this.p = p;
                    IncomePackageDetailActivity.this.init();
                }
            }
        }, "package_id", p.package_id);
    }

    public static void show(Context context, int package_id) {
        sendRequest(context, HttpCommand.incomeOrderDetail, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                // The detail is parsed from the response and handed to this activity as its start
                // extra.
                IncomePackageDetail p = BaseActivity.h.parseResponse(packet, IncomePackageDetail.class);
                CommonBase.startActivity(context, IncomePackageDetailActivity.class, p);
                return false;
            }
        }, "package_id", package_id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // status is null only if init never set it. Otherwise, a refetch happens only when the
        // detail asks for a refresh.
        if (status == null) {
            init();
        } else if (p.needRefresh()) {
            checkChanges();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise outlive the screen and refetch the detail when it ends.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void dial(View view) {
        h.startCall(context, p.courier_mobile);
    }

    /**
     * The package is paid as one scanned at its terminal: an order by scan for it alone.
     */
    public void toPay(View view) {
        IncomePackageByScan item = new IncomePackageByScan();
        item.package_id = p.package_id;
        item.mail_company = p.branch;
        item.package_num = p.number;
        item.pay_money = p.total;
        IncomePackageByScan.ResponseData data = item.new ResponseData();
        data.terminal_id = p.terminal_id;
        data.terminal_name = p.getProviderName();
        // A mutable list holding just this one package.
        data.list = new ArrayList<>(Collections.singletonList(item));
        IncomePackagePayActivity.start(context, data);
    }

    public void showEboxOnMap(View view) {
        ShowEboxOnMapActivity.show(context, p.terminal_id);
    }

    public void applyFetchPackage(View view) {
        sendRequest(context, HttpCommand.applyFetch, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog progressDialog) {
                // Once the apply request is answered, the message list opens with this package as
                // its provider info.
                MessageListActivity.start(context, p);
                return false;
            }
        }, "package_id", p.package_id);
    }

    public void toggleStatusInfoView(View view) {
        PacakgeStatusDate.toogle(statusInfoLayout);
    }

    public void togglePackageNumbers(View view) {
        // Checked means folded: one line is shown; unchecked allows up to 100 lines.
        packageNumberFold.setChecked(!packageNumberFold.isChecked());
        packageNumber.setMaxLines(!packageNumberFold.isChecked() ? 100 : 1);
    }

    public void showImages(View view) {
        PackageBigImagesActivity.start(context, p);
    }
}
