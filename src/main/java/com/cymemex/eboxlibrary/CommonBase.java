/*
 * Static helpers for an Android app that show dialogs of several shapes, download and install an
 * update APK, share text or an image through the system chooser, and set up list dividers, image
 * rows, toasts and a fragment tab host. Most dialog methods go through showDialog(Context, int,
 * boolean), which shows an AlertDialog and then swaps in a layout. Callers then look up fixed view
 * ids such as buttonPositive, buttonNegative, textViewMessage and listView and attach listeners to
 * them. One tip dialog is cached per Context through Helper, and the screen density is cached in a
 * static field on first use. The image download for sharing runs on a background thread and posts
 * its UI changes back to the main looper.
 */
package com.cymemex.eboxlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garrolia.xintent.XCommon;
import com.garrolia.xintent.XIntent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymemex.eboxlibrary.data.LibSetting;
import com.cymemex.eboxlibrary.net.NetUtil;
import com.cymemex.eboxlibrary.net.OnFileProgressListener;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;
import com.cymemex.eboxlibrary.util.ISingleChoiseAdapter;
import com.cymemex.eboxlibrary.util.SelectableItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CommonBase {
    /**
     * Two mebibytes: 2 * 1024 * 1024 = 2097152 bytes.
     */
    public static final int MAX_IMAGE_SIZE = 2 * 1024 * 1024;

    public static String SIGN_KEY;

    /**
     * 计算两个经纬度之间的直线距离
     *
     * @return 两个经纬度之间的直线距离
     */
    public static double getDistance(double latitude1, double longitude1,
                                     double latitude2, double longitude2) {
        // Each absolute coordinate difference is scaled by its own fixed factor, and the two are
        // combined with Pythagoras; e.g. a latitude difference of 0.01 and no longitude difference
        // gives 0.01 * 111712.69 ≈ 1117.13.
        double deviationX = Math.abs(latitude1 - latitude2) * 111712.69150641056;
        double deviationY = Math.abs(longitude1 - longitude2) * 102834.74258026089;
        return Math.sqrt(deviationX * deviationX + deviationY * deviationY);
    }

    /**
     * 获取软件的版本名称
     *
     * @param context 上下文
     * @return 异常为null
     */
    public static String getVersionName(Context context) {
        // Stays null when the package lookup throws, so callers must handle a null name.
        String versionName = null;
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName,
                    0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static Dialog showDialog(final Context context,
                                    String msg, boolean finish) {
        // Keeps the layout's default button text; with finish set, the Activity closes once the
        // dialog is dismissed.
        return showDialog(context, msg, null, finish);
    }

    public static Dialog showDialog(final Context context, String title, String message, String itemName, boolean finish) {
        return showDialog(context, message, itemName, finish);
    }

    public static Dialog showDialog(final Context context,
                                    String msg, String itemName, final boolean finish) {
        // The close button only dismisses. With finish set, the dismiss listener then finishes the
        // Activity, so in that case context must be an Activity or the cast throws.
        Dialog dialog = showDialog(context, msg, itemName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (finish) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            });
        }
        return dialog;
    }

    public static Dialog showDialog(final Context context,
                                    String msg, String itemName, final DialogInterface.OnClickListener listener) {
        // One tip dialog is kept per Context, so repeated calls update and reuse the same window
        // instead of stacking new ones.
        Map<Context, Dialog> tipDialog = Helper.getTipDialogs();
        Dialog dialog = tipDialog.get(context);
        if (dialog == null) {
            dialog = showDialog(context, R.layout.simple_dialog_layout);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window
                        .getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
            }
            tipDialog.put(context, dialog);
        }
        Button buttonClose = (Button) dialog
                .findViewById(R.id.buttonClose);
        // The first time, the button's hint stores the layout's original text, so a later call
        // without itemName restores it. For example, a first call with "Retry" saves the default
        // into the hint and shows "Retry"; a next call with null finds the hint set and shows the
        // default again.
        CharSequence buttonText = buttonClose.getHint();
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = buttonClose.getText();
            buttonClose.setHint(buttonText);
        }
        if (!TextUtils.isEmpty(itemName)) {
            buttonText = itemName;
        }
        buttonClose.setText(buttonText);
        // A null message leaves the earlier text in place, which on a reused dialog is the last
        // message shown.
        if (msg != null) {
            TextView tv = (TextView) dialog
                    .findViewById(R.id.textViewMessage);
            tv.setText(msg);
        }
        // The tag carries the dialog to the click handler, which passes it to listener with
        // BUTTON_POSITIVE; the listener must not be null.
        buttonClose.setTag(dialog);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Dialog dialog = (Dialog) v.getTag();
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // A cached dialog that is already visible is only updated, not shown again.
        if (!dialog.isShowing())
            dialog.show();
        return dialog;
    }

    /**
     * 显示决定对话框
     */
    public static Dialog showDecisionDialog(Context context, String msg, String negative, String positive, DialogInterface.OnClickListener listener) {
        // Uses the standard tip title string; the layout-based overload below does the rest.
        String title = context.getString(R.string.dialog_title_tip);
        return showDecisionDialog(context, title, msg, negative, positive, listener);
    }

    /**
     * 显示决定对话框
     */
    public static Dialog showDecisionDialog(Context context, String title, String msg, String negativeButtonText, String positiveButtonText, DialogInterface.OnClickListener listener) {
        return showDecisionDialog(context, R.layout.decision_dialog_layout, title, msg, negativeButtonText, positiveButtonText, listener);
    }

    public static Dialog showDecisionDialog(final Context context, int layoutId, DialogInterface.OnClickListener listener) {
        // With all texts null, the custom layout keeps whatever it declares.
        return showDecisionDialog(context, layoutId, null, null, null, null, listener);
    }

    public static TextView getMessage(Dialog decisionDialog) {
        // Expects the dialog's layout to hold a TextView with id textViewMessage; otherwise
        // findViewById gives null.
        return (TextView) decisionDialog
                .findViewById(R.id.textViewMessage);
    }

    /**
     * 显示决定对话框
     *
     * @param layoutId positive的id是R.id.buttonPositive
     *                 negative的id是R.id.buttonNegative message的id是R.id.textViewMessage
     */
    public static Dialog showDecisionDialog(final Context context, int layoutId,
                                            String title, String msg, String negativeButtonText,
                                            String positiveButtonText,
                                            final DialogInterface.OnClickListener onClickListener) {
        final Dialog dialog = showDialog(context, layoutId);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window
                    .getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
        Button buttonNegative = (Button) dialog
                .findViewById(R.id.buttonNegative);
        Button buttonPositive = (Button) dialog
                .findViewById(R.id.buttonPositive);
        // Null button texts or a null message leave the layout's own text in place.
        if (negativeButtonText != null) {
            buttonNegative.setText(negativeButtonText);
        }

        if (positiveButtonText != null) {
            buttonPositive.setText(positiveButtonText);
        }
        if (msg != null) {
            TextView textViewMessage = (TextView) dialog
                    .findViewById(R.id.textViewMessage);
            textViewMessage.setText(msg);
        }
        View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                // Without a listener, either button just dismisses. With one, the dialog stays
                // open unless the listener dismisses it, and which is BUTTON_NEGATIVE only for the
                // buttonNegative view.
                if (onClickListener == null) {
                    dialog.dismiss();
                } else {
                    int which = v.getId() == R.id.buttonNegative ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE;
                    onClickListener.onClick(dialog, which);
                }
            }
        };
        buttonNegative.setOnClickListener(click);
        buttonPositive.setOnClickListener(click);

        return dialog;
    }

    /**
     * 显示正在加载对话框
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = CommonBase.showDialog(context,
                R.layout.progress_dialog_layout);
        // Touching outside does not close it; cancelling with the back key is left at the Dialog
        // default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 显示自定义对话框并居中显示
     */
    public static Dialog showDialog(Context context, int layoutId) {
        return showDialog(context, layoutId, false);
    }

    public static Dialog showDialog(Context context, int layoutId, boolean bottom) {
        // A finishing Activity gets a bare Dialog that is not shown and has no layout, so no
        // window is opened on a closing Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return new Dialog(context);
            }
        }

        // setContentView follows show() because an AlertDialog builds its own content when first
        // shown, which would replace a layout set earlier.
        AlertDialog dialog = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT).show();
        // -1 means no layout here; the caller sets the content itself.
        if (layoutId != -1) {
            dialog.setContentView(layoutId);
        }
        if (bottom) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window
                        .getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(params);
            }
        }

        return dialog;
    }

    /**
     * 显示竖直的决定性的对话框
     */
    public static Dialog showVerticalDecisionDialog(Context context, DialogInterface.OnClickListener onClickListener, String... items) {
        return showVerticalDecisionDialog(context, null, onClickListener, items);
    }

    /**
     * 显示竖直的决定型对话框 id为listView
     */
    public static Dialog showVerticalDecisionDialog(Context context, String msg, DialogInterface.OnClickListener onClickListener, String... items) {
        // Passing -1 lets setVerticalDecisionDialogContentView choose between the plain layout and
        // the one with a message.
        final Dialog dialog = showDialog(context, -1);
        setVerticalDecisionDialogContentView(context, dialog, msg, onClickListener, items);

        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window
                    .getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(params);
        }

        return dialog;
    }

    private static void setVerticalDecisionDialogContentView(Context context, final Dialog dialog, String msg,
                                                            final DialogInterface.OnClickListener onClickListener,
                                                            String... items) {
        // topCorner is true only when there is no message, since then the first item sits at the
        // dialog's top edge and gets the rounded background.
        final DialogItemAdapter adapter = new DialogItemAdapter(context, Arrays.asList(items), msg == null);
        if (msg == null) {
            dialog.setContentView(R.layout.vertical_dialog_layout);
        } else {
            dialog.setContentView(R.layout.vertical_dialog_with_message_layout);
            TextView message = (TextView) dialog.findViewById(R.id.textViewMessage);
            message.setText(msg);
        }
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // which is the item's list position (0 for the first item), not one of the
                // DialogInterface BUTTON_ constants, and the dialog is not dismissed here.
                onClickListener.onClick(dialog, position);
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 底部弹出的竖直选项对话框, 带关闭按钮
     */
    public static Dialog bottomVerticalDecisionDialog(Context context,
                                                      AdapterView.OnItemClickListener onItemClickListener, String... items
    ) {
        final Dialog dialog = showDialog(context, R.layout.bottom_vertical_dialog_layout);
        Helper.bottomDialog(dialog);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.vertical_dialog_button_item_layout, items);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Item clicks go straight to the caller's listener with the list position; only the close
        // button dismisses.
        listView.setOnItemClickListener(onItemClickListener);
        dialog.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 下载Apk文件、进行在线安装
     */
    public static void downloadFile(final Context context, final String url) throws Exception {
        // A null file means there is no external cache directory, so nothing can be downloaded.
        final File file = getUpdateApk(context);
        if (file == null) {
            Toast.makeText(context, context.getString(R.string.update_with_no_sd_card), Toast.LENGTH_LONG).show();
        } else if (file.exists() && url.equals(XCommon.getSetting(context, LibSetting.apkUrl)) && isSignedAsThisApp(context, file)) {
            // An existing file is installed without a download only if it came from the same URL
            // as the last verified download and carries this app's package name and signatures.
            Helper.installApk(context, file);
        } else {
            // Neither the back key nor an outside touch can close this dialog. Dismissing it
            // finishes the Activity in every outcome, so context must be an Activity.
            final Dialog dialog = showDialog(context, R.layout.apk_download_progress_dialog_layout);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            });
            final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
            final TextView percent = (TextView) dialog.findViewById(R.id.textViewPercent);
            final TextView percentSize = (TextView) dialog.findViewById(R.id.textViewProgressSize);
            // Progress runs on a 0..10000 scale for finer steps: 524288 of 2097152 bytes gives
            // 524288 * 10000 / 2097152 = 2500, and the values passed for the labels are 25.0
            // percent and 0.5 of 2.0 in units of 1048576 bytes.
            progressBar.setMax(10000);
            final float unit = 1024f * 1024;
            NetUtil.download(context, url, file, new OnFileProgressListener() {
                @Override
                public void onProgress(long progress, long total) {
                    // total must be non-zero, since a zero total makes this long division throw.
                    progressBar.setProgress((int) (progress * 10000 / total));
                    XCommon.setTextWithFormat(percent, 100f * progress / total);
                    XCommon.setTextWithFormat(percentSize, progress / unit, total / unit);
                }

                @Override
                public void onFinish(boolean error, String message) {
                    if (error) {
                        Log.i("download onFailure", "url: " + url);
                        Log.i("TAG", "error msg:" + message);
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    } else if (!isSignedAsThisApp(context, file)) {
                        Log.i("download onFailure", "signature mismatch, url: " + url);
                        file.delete();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    } else {
                        // The URL is saved only after a verified download, which is what lets a
                        // later call reuse the file.
                        XCommon.updateSetting(context, LibSetting.apkUrl, url);
                        Helper.installApk(context, file);
                    }
                    // Dismissing after any branch fires the dismiss listener, which finishes the
                    // Activity.
                    dialog.dismiss();
                }
            });
        }
    }

    private static boolean isSignedAsThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        // Gives null when the file cannot be parsed as a package, e.g. a partial or corrupt
        // download, and that counts as not signed.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Both the package name and the whole signature array must match; Arrays.equals
            // compares element by element, in order.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Nullable
    private static File getUpdateApk(Context context) {
        File dir = context.getExternalCacheDir();
        // The file name is fixed, so each update overwrites the same cached APK.
        return dir != null ? new File(dir, "update.apk") : null;
    }

    public static boolean isExpressNo(String expressNo) {
        // Only the length is checked: six characters or more, with no trimming and no rule on the
        // characters.
        return expressNo != null && expressNo.length() >= 6;
    }

    /**
     * 获取快递单号
     *
     * @return 合法返回快递单号  非法返回null
     */
    public static String getExpressNo(EditText editText) {
        // Trimmed before measuring, so "  12345 " becomes "12345", five characters, and yields
        // null.
        String expressNo = editText.getText().toString().trim();
        if (expressNo.length() < 6) {
            expressNo = null;
        }
        return expressNo;
    }

    /**
     * 检测GPS是否可用, 不可用时弹出提示对话框
     */
    public static boolean checkGpsSettings(final Context context) {
        // True only when fine-location permission is granted and the GPS provider is on. Every
        // other case shows a dialog and returns false at once, before the user answers.
        boolean canGetLocation = false;
        int result = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                canGetLocation = true;
            } else {
                String msg = context.getString(R.string.open_gps_tip);
                String negative = "知道了";
                String positive = "去设置";
                // Either button dismisses the dialog and, when context is an Activity, finishes
                // it; the positive button first opens the system settings screen.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.finish();
                        }
                    }
                };
                showDecisionDialog(context, msg, negative, positive, listener);
            }
        } else {
            // Without the permission, the provider is not checked; the same two-button dialog
            // appears with the permission message.
            String msg = context.getString(R.string.set_gps_permission_tip);
            String negative = "知道了";
            String positive = "去设置";
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            };
            showDecisionDialog(context, msg, negative, positive, listener);
        }
        return canGetLocation;
    }

    /**
     * Density cached from the first context passed in; later calls reuse it, whatever context they
     * pass.
     */
    private static Float scale;

    public static int dp2px(Context context, float dpValue) {
        if (scale == null) {
            scale = context.getResources().getDisplayMetrics().density;
        }
        // Rounds up, so 13dp gives ceil(19.5) = 20 px at density 1.5 and 26 px at 2.0.
        return (int) Math.ceil(scale * dpValue);
    }

    /**
     * The extra goes under the target's class name, where the target reads it.
     */
    public static void startActivity(Context context, Class<?> cls, Serializable extra) {
        context.startActivity(new Intent(context, cls).putExtra(cls.getName(), extra));
    }

    public static <T> T readSerializableExtra(Activity activity, Class<T> cls) {
        return XIntent.readSerializableExtra(activity, cls);
    }

    public static void evaluateFroApp(Activity context, String market) {
        // Opens this app's own store page when some app handles market links, otherwise a store
        // search for the market string, otherwise a toast.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent intentSearch = new Intent(Intent.ACTION_VIEW);
        intentSearch.setData(Uri.parse("market://search?q=" + market));
        if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(goToMarket);

        } else if (intentSearch.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intentSearch);

        } else {
            Toast.makeText(context, "未安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用系统的分享功能进行分享
     *
     * @param imageUrl 非网络路径:无分享图片
     */
    public static void shareUseSystem(final Context context, final String activityTitle, final String msgTitle, final String msgText, final String imageUrl) {
        // Only a string matching Patterns.WEB_URL is downloaded; empty or non-web values share the
        // text alone.
        if (!TextUtils.isEmpty(imageUrl) && Patterns.WEB_URL.matcher(imageUrl).matches()) {
            // The dialogs and the toast belong to the main thread, not the download's.
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cache name is the URL's hash code plus the extension of its last path
                        // segment, if any, so the same URL reuses one file.
                        String segment = Uri.parse(imageUrl).getLastPathSegment();
                        String name = imageUrl.hashCode() + (segment != null && segment.contains(".") ? segment.substring(segment.lastIndexOf(".")) : "");
                        File file = new File(context.getExternalCacheDir(), name);
                        // A cached file is shared at once, with no progress dialog; returning here
                        // also skips the final dismiss, which then has nothing to close.
                        if (file.exists()) {
                            CommonBase.shareUseSystem(context, activityTitle, msgTitle, msgText, Uri.fromFile(file));
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Helper.showProgressDialog(context);
                            }
                        });
                        URL url = new URL(imageUrl);
                        HttpURLConnection conn;
                        conn = (HttpURLConnection) url.openConnection();
                        // Only the connect phase is limited, to 5000 ms.
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        // On any status other than 200 nothing is shared, and no message is shown.
                        // The download goes to a part file first, so only a whole image is cached.
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            File part = new File(file.getPath() + ".part");
                            FileOutputStream fos = new FileOutputStream(part);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            is.close();
                            fos.close();
                            part.renameTo(file);
                            // The share intent is started from this background thread once the
                            // file is in place.
                            CommonBase.shareUseSystem(context, activityTitle, msgTitle, msgText, Uri.fromFile(file));
                        }

                    } catch (Exception e) {
                        // Any failure, including a malformed URL or an I/O error, is reported by a
                        // toast on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "分享出错了！", Toast.LENGTH_LONG).show();
                            }
                        });
                        e.printStackTrace();
                    }
                    // Runs after both success and failure, but not after the early return for a
                    // cached file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Helper.dismissProgressDialog(context);
                        }
                    });
                }
            }).start();
        } else {
            shareUseSystem(context, activityTitle, msgTitle, msgText, (Uri) null);
        }

    }

    /**
     * 使用系统的分享功能进行分享
     */
    public static void shareUseSystem(Context context, String activityTitle, String msgTitle, String msgText, Uri imgUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgUri == null) {
            intent.setType("text/plain"); // 纯文本
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser shows the picker titled activityTitle rather than going straight to a
        // default app.
        context.startActivity(Intent.createChooser(intent, activityTitle));

    }

    public static void setListviewDividerInHeader(ListView listview, int colorResoure, int heightResouce) {
        View view = getDividerView(listview.getContext(), colorResoure, heightResouce);
        // Added as a non-selectable header, so it scrolls with the list and ignores clicks.
        listview.addHeaderView(view, null, false);
    }

    public static View getDividerView(Context context, int colorResoure, int heightResouce) {
        View view = new View(context);
        view.setBackgroundResource(colorResoure);
        // AbsListView.LayoutParams is needed because the view becomes a list header; its height is
        // a dimension resource converted to pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(heightResouce));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * 设置包裹详情界面显示照片的方法
     *
     * @param imageLayout 布局里面包含三个显示图片的imageview
     * @param sizeRid     显示照片的大小
     */
    public static void initPackageDetailIamges(Context context, ViewGroup imageLayout,
                                               List<String> pics, int sizeRid) {
        // tail comes from FrescoConfig and is appended to every picture URL.
        String tail = FrescoConfig.cropImageTail(context, sizeRid);
        // Exactly the first three children are used, and each is expected to be a
        // SimpleDraweeView.
        for (int i = 0; i < 3; i++) {
            SimpleDraweeView imageView = (SimpleDraweeView) imageLayout
                    .getChildAt(i);
            if (i < pics.size()
                    && !TextUtils.isEmpty(pics.get(i))) {
                imageView.setImageURI(Uri.parse(pics.get(i) + tail));
            } else if (i != 0) {
                // Empty or missing entries hide slots 1 and 2, but slot 0 always stays visible;
                // with one picture, slot 0 shows it and slots 1 and 2 are gone.
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public static String formatAdUrl(Context context, String ad) {
        // The uuid comes from BaseActivity.signUtil and the version from CheckVersionUtil.
        return formatAdUrl(ad, context.getString(R.string.appid), BaseActivity.signUtil.getUuid(), CheckVersionUtil.getVersionName(context));
    }

    private static String formatAdUrl(String ad, String appid, String uuid, String version) {
        // Each placeholder is replaced wherever it appears; e.g. "a={appid}&u={uuid}" with appid
        // "7" and uuid "u1" becomes "a=7&u=u1", and {x} always becomes "a". Every value must be
        // non-null, since String.replace throws on a null replacement.
        return ad.replace("{appid}", appid)
                .replace("{uuid}", uuid)
                .replace("{version}", version)
                .replace("{x}", "a");
    }

    public static Dialog bottomListView(Context context, String message, String button_negative, String button_positive, final ISingleChoiseAdapter<? extends SelectableItem> adapter, final DialogInterface.OnClickListener onClickListener) {
        final Dialog dialog = showDialog(context, R.layout.bottom_listview_layout);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window
                    .getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
        }

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        // The adapter makes its initial selection before it is attached; later item taps move the
        // selection through selectItem and do not dismiss.
        adapter.selectOne();
        listView.setAdapter(adapter);

        Button buttonNegative = (Button) dialog.findViewById(R.id.buttonNegative);
        buttonNegative.setText(button_negative);

        Button buttonPositive = (Button) dialog.findViewById(R.id.buttonPositive);
        buttonPositive.setText(button_positive);

        // A null negative text hides that button and its divider, leaving only the positive one.
        if (button_negative == null) {
            View divider = dialog.findViewById(R.id.divider);
            Helper.gone(buttonNegative, divider);
        }
        TextView msg = (TextView) dialog.findViewById(R.id.textViewMessage);
        msg.setText(message);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener decides when to dismiss it.
                onClickListener.onClick(dialog, v.getId() == R.id.buttonNegative ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
            }
        };
        buttonNegative.setOnClickListener(click);
        buttonPositive.setOnClickListener(click);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectItem(position);
            }
        });

        return dialog;
    }

    public static Toast toast(Context context, String message, int duration) {
        // -1 keeps the background from the custom toast layout.
        return toast(context, -1, message, duration);
    }

    public static Toast toast(Context context, int backgroundRid, String message, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // Placed 30dp above the bottom edge, centred horizontally.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp2px(context, 30));
        View toastView = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);
        toast.setView(toastView);
        TextView view = (TextView) toastView.findViewById(android.R.id.message);
        if (backgroundRid > 0) {
            toastView.setBackgroundResource(backgroundRid);
        }
        view.setText(message);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        int padding = dp2px(context, 13);
        // The width is the one Helper reports for the Activity, minus both paddings, so context
        // must be an Activity; e.g. 1080 px at density 3 gives a padding of 39 and a width of 1080
        // - 78 = 1002.
        int toastWidth = Helper.getWidthPixels((Activity) context);
        toastWidth -= padding * 2;
        params.width = toastWidth;
        view.setLayoutParams(params);
        view.setPadding(padding, padding, padding, padding);
        return toast;
    }

    public static FragmentTabHost initFragmentTabHost(FragmentActivity activity, Map<Integer, Class> tabItems, @IdRes int container, @IdRes int content) {
        ViewGroup actualTabContent = (ViewGroup) activity.findViewById(container);
        final FragmentTabHost tabHost = new FragmentTabHost(activity);
        // The host is added after the existing children, which are the tab indicator views.
        actualTabContent.addView(tabHost, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabHost.setup(activity, activity.getSupportFragmentManager(), content);
        tabHost.getTabWidget().setDividerDrawable(null);

        // Each pass takes the current first child, so the tabs follow the child order, and each
        // child's id is the key for its fragment class. There must be at least as many indicator
        // children as map entries; otherwise the host itself would be taken.
        for (int i = 0; i < tabItems.size(); i++) {
            View view = actualTabContent.getChildAt(0);
            actualTabContent.removeView(view);
            Class clazz = tabItems.get(view.getId());
            TabHost.TabSpec tab = tabHost.newTabSpec(clazz.getName()).setIndicator(view);
            tabHost.addTab(tab, clazz, null);
        }
        // The caller's map is emptied.
        tabItems.clear();
        tabHost.findViewById(content).setId(0);
        return tabHost;
    }
}
