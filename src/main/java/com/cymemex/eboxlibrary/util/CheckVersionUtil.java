/*
 * Asks a remote version endpoint whether a newer build exists and turns the answer into a
 * VersionResponse. The request carries the package name, a fixed type value, the installed version
 * code and, when a sign helper is set, the mobile value from its setting. A network failure or an
 * unparsable reply reaches the callback as a default VersionResponse, so callers have no separate
 * error path. autoCheckVersion posts the result as a sticky EventBus event. The two show methods
 * act only when the response reports a newer version.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.DownloadUpdateActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.R;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.VersionResponse;
import com.cymemex.eboxlibrary.net.NetUtil;
import com.cymemex.eboxlibrary.net.StringResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class CheckVersionUtil {
    /**
     * The URL is built from getHost, so changing the host moves the whole endpoint.
     */
    private static final IHttpCommand check = new IHttpCommand() {
        @Override
        public String getUrl() {
            return getHost() + "/version";
        }

        @Override
        public boolean autoSetUuid() {
            return false;
        }

        @Override
        public String getTail() {
            return "checkVersion";
        }

        @Override
        public String getHost() {
            return "https://apkhelper.example";
        }

    };

    private static Map<String, String> getParams(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("p", context.getPackageName());
        // t is always 1, and v is -1 when the version code cannot be read.
        map.put("t", String.valueOf(1));
        map.put("v", String.valueOf(getVersionCode(context)));
        // r is sent only once BaseActivity.signUtil has been set; earlier checks omit it.
        if (BaseActivity.signUtil != null) {
            map.put("r", BaseActivity.signUtil.getSetting(context).getMobile());
        }
        return map;
    }

    public static void checkVersion(Context context, final OnCheckResponse onCheckResponse) {
        NetUtil.sendRequest(context, check, new StringResponseListener(context) {
            @Override
            public void onResponse(String response) {
                VersionResponse version;
                try {
                    // A parse exception gives a default VersionResponse, the same as onFailed, so
                    // callers cannot tell a bad reply from a failed request.
                    version = Helper.getGson().fromJson(response, VersionResponse.class);
                } catch (Exception e) {
                    version = new VersionResponse();
                }
                onCheckResponse.onResponse(version);
            }

            @Override
            public void onFailed(String message) {
                onCheckResponse.onResponse(new VersionResponse());
            }
        }, getParams(context));
    }

    public static void autoCheckVersion(Context context) {
        // The application context keeps the request from holding an activity. The sticky post lets
        // a subscriber that registers later still receive the last result.
        CheckVersionUtil.checkVersion(context.getApplicationContext(), new OnCheckResponse() {
            @Override
            public void onResponse(@NonNull VersionResponse version) {
                EventBus.getDefault().postSticky(version);
            }
        });
    }

    public static void shouldShowUpdateDialog(final Context context, @NonNull VersionResponse version) {
        // Does nothing when there is no newer version; otherwise it starts DownloadUpdateActivity
        // with the response attached.
        if (version.haseNew()) {
            XIntent.startActivity(context, DownloadUpdateActivity.class, version);
        }
    }

    public static void showUpdateTip(final Context context, @NonNull final VersionResponse versionResponse) {
        String v = CommonBase.getVersionName(context);
        if (versionResponse.haseNew()) {
            // A null update text becomes an empty dialog body.
            String s = TextUtils.isEmpty(versionResponse.getUpdateInfo()) ? "" : versionResponse.getUpdateInfo();
            Dialog dialog = CommonBase.showDecisionDialog(context, R.layout.download_update_layout, "", s, "取消", "下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    // The positive button downloads from the response URL. Any other button calls
                    // BaseActivity.finishAllActivity when the update is forced. For a normal
                    // update it only finishes the context when that is a DownloadUpdateActivity,
                    // and leaves other hosts open.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            CommonBase.downloadFile(context, versionResponse.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    } else {
                        if (versionResponse.isForceUpdate()) {
                            BaseActivity.finishAllActivity(context, true);
                        } else if (context instanceof DownloadUpdateActivity) {
                            Activity activity = (Activity) context;
                            activity.finish();
                        }
                    }
                }

            });
            // Not cancelable, so the back key or a touch outside does not close it.
            dialog.setCancelable(false);
            TextView version = (TextView) dialog.findViewById(R.id.textViewCurrentVersion);
            TextView newVersion = (TextView) dialog.findViewById(R.id.textViewNewVersion);
            TextView fileSize = (TextView) dialog.findViewById(R.id.textViewFileSize);
            XCommon.setTextWithFormat(version, v);
            XCommon.setTextWithFormat(newVersion, versionResponse.getVersionName());
            // The size is divided by 1024×1024 before formatting, so 5242880 becomes 5.0.
            XCommon.setTextWithFormat(fileSize, versionResponse.getFileSize() / (1024.0f * 1024.0f));
        }
    }


    /**
     * 获取应用版本信息
     *
     * @param context 应用程序上下文
     */
    public static String getVersionName(Context context) {
        // Stays empty when the package info lookup fails.
        String verName = "";
        try {
            String pkName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return verName;
    }

    public static int getVersionCode(Context context) {
        // Stays -1 when the lookup fails, and checkVersion then sends that as v.
        int verCode = -1;

        try {
            String pkName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
        }
        return verCode;
    }

    public interface OnCheckResponse {
        void onResponse(@NonNull VersionResponse version);
    }
}
