/*
 * Pays for scanned incoming packages. The static start posts the checked packages to create an
 * order, then opens this screen carrying the returned order and the original scan data. onCreate
 * reads both extras back and shows the order's amounts. commit either runs the inherited prepay
 * flow, which takes its command, parameters, response class and amount from the overrides below,
 * or pays directly with the order's pay_id and key. A confirmed payment closes the
 * package-selection screen and shows a dialog whose button opens the terminal screen with the scan
 * data.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.ebox.base.IBasePayActivity;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePackageByScan;
import com.cymemex.ebox.data.OrderByScan;
import com.cymemex.ebox.data.PrepayResponse4Scan;
import com.cymemex.ebox.data.pay.IPrepayResponse;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomePackagePayActivity extends IBasePayActivity {
    /**
     * Read from the intent in onCreate and null before that, so the prepay overrides that read
     * pay_id or total depend on onCreate having run.
     */
    OrderByScan order;
    IncomePackageByScan.ResponseData data;
    /**
     * Non-null once the success dialog has been created; onResume checks it to see whether that
     * dialog is already up.
     */
    Dialog dialogToGetPackage;

    public static void start(Context context, final IncomePackageByScan.ResponseData responseData) {
        List<PrepayResponse4Scan.PrepayData> data = new ArrayList<>();
        for (IncomePackageByScan i : responseData.list) {
            // Packages that are unchecked or have a total of zero or less are skipped, so the
            // request can carry an empty list.
            if (i.isChecked() && i.getAllMoney() > 0)
                data.add(new PrepayResponse4Scan.PrepayData(i.package_id));
        }
        sendRequest(context, HttpCommand.createOrderByScan, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                OrderByScan order = Helper.parseResponse(packet, OrderByScan.class);
                // The order and scan data go in as extras, and onCreate reads each one back by its
                // type.
                XIntent.startActivity(this.context, IncomePackagePayActivity.class, order, responseData);

                return false;
            }
        }, "data", URLEncoder.encode(Helper.getGson().toJson(data)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_package_pay_layout);
        order = XIntent.readSerializableExtra(this, OrderByScan.class);
        data = XIntent.readSerializableExtra(this, IncomePackageByScan.ResponseData.class);

        setDescription("快递费");
        XCommon.setTextWithFormat(this, R.id.textViewMoney, order.total);
        XCommon.setTextWithFormat(this, R.id.textViewFetchMoney, order.deposit_pay);
        XCommon.setTextWithFormat(this, R.id.textViewTimeoutMoney, order.expired_money);
    }

    @Override
    public void commit(View view) {
        int selectItemIndex = getSelectIndex();
        switch (selectItemIndex) {
            case 0:
            case 1:
                // index 0 pays with Alipay, index 1 with WeChat
                prepay(selectItemIndex == 0);
                break;
            // Any other payment index skips prepay and pays the order directly by its pay_id and
            // key.
            default:
                sendRequest(context, HttpCommand.eboxPay, new OnResponseListener(context) {
                    @Override
                    public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                        // Dismisses the dialog it is handed before reporting success.
                        dialog.dismiss();
                        onPaySuccess();
                        return true;
                    }
                }, "pay_id", order.pay_id, "key", order.key);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a payment, the progress dialog is dismissed on return only when the success dialog
        // was never created.
        if (isPaySuccess() && dialogToGetPackage == null) Helper.dismissProgressDialog(context);
    }

    @Override
    public void onPaySuccess() {
        super.onPaySuccess();
        showPaySuccessDialog();
    }

    @Override
    protected HttpCommand getPrepayCommand() {
        return HttpCommand.payScan;
    }

    @Override
    protected Map<String, String> getPrepayParams(boolean alipay) {
        Map<String, String> map = new HashMap<>();
        // The Alipay flag maps to type 1; anything else sends type 2.
        map.put("type", String.valueOf(alipay ? 1 : 2));
        map.put("pay_id", order.pay_id);
        return map;
    }

    @Override
    protected Class<? extends IPrepayResponse> getPrepayResponseCls() {
        return PrepayResponse4Scan.class;
    }

    @Override
    protected float getToPayMoney() {
        return order.total;
    }

    void showPaySuccessDialog() {
        finish(SelectToPayPackageActivity.class);
        dialogToGetPackage = CommonBase.showDialog(context, R.layout.pay_success_to_get_package_layout);
        // Touches outside the dialog do not close it, which steers the user to its button.
        dialogToGetPackage.setCanceledOnTouchOutside(false);
        dialogToGetPackage.findViewById(R.id.buttonCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terminal screen with the scan data, then dismisses the dialog and
                // finishes this screen.
                XIntent.startActivity(context, PackageTerminalActivity.class, data);
                dialogToGetPackage.dismiss();
                finish();
            }
        });
    }
}
