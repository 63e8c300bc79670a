/*
 * Scans a QR code and sends its text to the server as the code parameter of
 * toPayPackageListByScan. It then opens SelectToPayPackageActivity when the response's total
 * amount is positive and PackageTerminalActivity otherwise, finishing itself either way.
 * ScanLayout is resumed and paused along with the activity. After a failed request, scanning
 * restarts once the failure dialog closes.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.garrolia.qrcode.ScanLayout;
import com.garrolia.qrcode.ScanResultCallback;
import com.garrolia.xintent.XIntent;
import com.google.zxing.Result;
import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.IncomePackageByScan;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

public class QRCodeScanActivity extends IBaseActivity {

    ScanLayout scan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scan_layout);

        scan = (ScanLayout) findViewById(R.id.finderview);
        scan.setScanResultCallback(new ScanResultCallback() {
            @Override
            public boolean handleDecode(Result rawResult) {
                fetchData(rawResult.getText());
                return false;
            }
        });
    }

    void fetchData(String code) {
        sendRequest(context, HttpCommand.toPayPackageListByScan, new OnResponseListener(context) {
            @Override
            public boolean onResponse(ResponsePacket rp, Dialog progressDialog) {
                IncomePackageByScan.ResponseData data = Helper.parseResponse(rp, IncomePackageByScan.ResponseData.class);
                // A zero or negative total goes to the terminal screen; both branches pass the
                // parsed data on as the extra.
                if (data.getAllMoney() > 0) {
                    XIntent.startActivity(context, SelectToPayPackageActivity.class, data);
                    finish();
                } else {
                    XIntent.startActivity(context, PackageTerminalActivity.class, data);
                    finish();
                }

                return false;
            }

            @Override
            public void showProgress(boolean show) {
                super.showProgress(show);
                if (show) //不允许用户自己取消
                    getProgressDialog().setCancelable(false);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                // Decoding resumes only when the failure dialog is dismissed, so the error is seen
                // before the next scan starts.
                getFailedDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        scan.restartPreviewAndDecode();
                    }
                });
            }
        }, "code", code);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's resume and pause on to ScanLayout; onResume hands it this
        // activity.
        scan.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scan.onPause();
    }

    @Override
    public void backKey(View sender) {
        super.backKey(sender);
    }
}
