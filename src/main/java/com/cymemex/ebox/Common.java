package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.Setting;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.debugpanel.HostPanel;
import com.cymemex.eboxlibrary.debugpanel.HostSetter;
import com.igexin.sdk.PushManager;

import java.util.List;

/**
 * The app's own side of CommonBase: its settings, the stored mobile, the debug host panel and a
 * few dialogs.
 */
public class Common extends CommonBase {

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * Loads the settings, which point HttpCommand at the stored host. initPush also starts the push
     * service, whose client id then arrives at GeTuiPushReceiver.
     */
    public static void init(Context context, boolean initPush) {
        getSettings(context);
        if (initPush) {
            PushManager.getInstance().initialize(context.getApplicationContext());
        }
    }

    public static Setting getSettings(Context context) {
        return Setting.getInstance(context, true);
    }

    /**
     * The stored mobile; it stays after logout, and is "" before the first login.
     */
    public static String getMobile(Context context) {
        return getSettings(context).getMobile();
    }

    /**
     * Debug builds only: null in a release build.
     */
    public static HostPanel setVersionPanel(Context context, View viewStub) {
        if (!BuildConfig.DEBUG || viewStub == null) {
            return null;
        }
        final Setting setting = getSettings(context);
        return HostPanel.show(context, viewStub, new HostSetter() {
            @Override
            public void saveHosts() {
                setting.save();
            }

            @Override
            public String getHost() {
                return HttpCommand.login.getHost();
            }

            @Override
            public void setHost(String host) {
                HttpCommand.setHost(host);
                setting.save(host);
            }

            @Override
            public List<String> getHosts() {
                return setting.getHosts();
            }
        });
    }

    /**
     * A short success mark that closes itself; listener (may be null) runs when it is gone.
     */
    public static void showOkAnimation(Context context, DialogInterface.OnDismissListener listener) {
        final Dialog dialog = showDialog(context, R.layout.ok_animation_layout);
        dialog.setOnDismissListener(listener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }

    /**
     * Shows content as a QR code; the dialog's textViewQrcode stays hidden for the caller to fill.
     */
    public static Dialog showQrCode(Context context, String content) {
        Dialog dialog = showDialog(context, R.layout.qr_code_dialog_layout);
        int size = context.getResources().getDimensionPixelSize(R.dimen.qr_code_size);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewQrcode);
        imageView.setImageBitmap(GetPackageBackActivity.createBitmap(content, size));
        return dialog;
    }
}
