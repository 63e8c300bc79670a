/*
 * Collects static Android helpers shared across screens: Gson parsing of server replies into typed
 * objects, view visibility and text setters, input checks for phone numbers and email,
 * soft-keyboard control, text file reading, APK install, per-activity string preferences, and
 * dialog helpers that forward to CommonBase. One Gson, built in the static block with a shared
 * Boolean adapter, serves the parse methods. A reply first becomes a ResponsePacket, and its data
 * field is then re-serialized into a typed class. Dialogs are kept in two static maps keyed by
 * Context, and showProgressDialog reuses the cached dialog for a context until clearDialog drops
 * it.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.Base64;
import com.cymemex.eboxlibrary.data.KeepFiled;
import com.cymemex.eboxlibrary.data.ParseFailed;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.util.BooleanSerializer;
import com.cymemex.eboxlibrary.util.LocationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garrolia.xintent.XCommon;

import org.simple.eventbus.EventBus;

/**
 * Static utility holder; the private constructor leaves one shared instance, getInstance().
 */
public class Helper {
    private static final Helper instance = new Helper();

    /**
     * Reached through the instance, as BaseActivity.h.eventBus.
     */
    public final EventBus eventBus = EventBus.getDefault();

    private Helper() {

    }

    /**
     * The older instance form; static members are called through it too.
     */
    public static Helper getInstance() {
        return instance;
    }

    /**
     * Shared by the parse and conversion methods below. It is assigned only once, in the static
     * block, and only handed out afterwards.
     */
    private static Gson gson;

    static {
        GsonBuilder b = new GsonBuilder();
        BooleanSerializer serializer = new BooleanSerializer();
        // The adapter is registered for both the boxed and the primitive type because Gson looks
        // adapters up by exact type, so both Boolean and boolean fields go through the same
        // serializer.
        b.registerTypeAdapter(Boolean.class, serializer);
        b.registerTypeAdapter(boolean.class, serializer);
        gson = b.create();
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Never returns null. When Gson yields null (it does for a null or empty json string) or
     * throws JsonSyntaxException, a fresh cls instance is built and given the failure and raw json
     * through onParseFailed. Other runtime exceptions propagate. cls needs an accessible no-arg
     * constructor, or getNewInstance throws IllegalArgumentException.
     */
    @NonNull
    public static <T extends ParseFailed> T parse(String json, Class<T> cls) {
        T data;
        try {
            data = gson.fromJson(json, cls);
            if (data == null) {
                data = getNewInstance(cls);
                data.onParseFailed("parse failed without error, raw json:\n" + json);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            data = getNewInstance(cls);
            data.onParseFailed("parse failed with error:\n" + e.getMessage() + ",\n raw json:\n" + json);
        }
        return data;
    }

    /**
     * Reflective no-arg construction. Any failure, such as an abstract class or a missing public
     * constructor, is rethrown as IllegalArgumentException naming the class.
     */
    private static <T> T getNewInstance(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("newInstance error:" + cls.getName());
        }
    }

    /**
     * Any exception becomes the fixed error packet, including the NullPointerException from
     * setting rawResponse when Gson returns null for an empty response. rawResponse is filled only
     * on success.
     */
    public static ResponsePacket parseResponse(String response) {
        ResponsePacket packet;
        try {
            packet = gson.fromJson(response, ResponsePacket.class);
            packet.rawResponse = response;
        } catch (Exception e) {
            packet = getParseErrorPacket();
        }
        return packet;
    }

    /**
     * Built fresh on each call, so a caller may change the returned packet without affecting later
     * ones.
     */
    public static ResponsePacket getParseErrorPacket() {
        ResponsePacket packet = new ResponsePacket();
        packet.error_code = -1;
        packet.setMessage("\u901a\u4fe1\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
        return packet;
    }

    /**
     * Two steps: the envelope first, then its data field. If the envelope fails, the error
     * packet's data goes through the second step instead.
     */
    public static <T extends KeepFiled> T parseResponse(String response, Class<T> dataClass) {
        ResponsePacket packet = parseResponse(response);
        return parseResponse(packet, dataClass);
    }

    /**
     * Round-tripping response.data through JSON turns whatever Gson built for it, such as a
     * generic map, into dataClass. The typed result also replaces response.data in the caller's
     * packet. A null data gives null, because toJson(null) yields the text null, which parses back
     * to null.
     */
    public static <T extends KeepFiled> T parseResponse(ResponsePacket response, Class<T> dataClass) {
        String data = gson.toJson(response.data);
        T t = gson.fromJson(data, dataClass);
        response.data = t;
        return t;
    }

    /**
     * Goes through double because Gson reads untyped JSON numbers as Double, so a value 5 arrives
     * as 5.0. The cast truncates toward zero, e.g. 2.9 gives 2. A missing key throws
     * NullPointerException, and a non-numeric value throws NumberFormatException.
     */
    public static int parse2int(Map<String, Object> map, String name) {
        double value = Double.parseDouble(map.get(name).toString());
        return (int) value;
    }

    public static int parse2int(ResponsePacket response, String name) {
        Map<String, Object> map = parse2map(response);
        return parse2int(map, name);
    }

    /**
     * Round-trips data through JSON to get a plain string-keyed map. Numbers in it come back as
     * Double, which parse2int relies on.
     */
    public static Map<String, Object> parse2map(ResponsePacket response) {
        return gson.fromJson(gson.toJson(response.data), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static DisplayMetrics getWindowPixels(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getWidthPixels(Activity context) {
        return getWindowPixels(context).widthPixels;
    }

    /**
     * Returns null for a detached view. It throws ClassCastException if the parent is a ViewParent
     * that is not a ViewGroup.
     */
    public static ViewGroup getParent(View view) {
        return ((ViewGroup) view.getParent());
    }

    public static void removeView(View view) {
        ViewGroup parent = getParent(view);
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * The index is read before any removal so newView takes currentView's slot. newView is also
     * detached from any parent it has, since addView refuses a child that already has one. Nothing
     * happens when currentView has no parent.
     */
    public static void replaceView(View currentView, View newView) {
        ViewGroup parent = getParent(currentView);
        if (parent != null) {
            final int index = parent.indexOfChild(currentView);
            removeView(currentView);
            removeView(newView);
            parent.addView(newView, index);
        }
    }

    /**
     * Null entries are skipped, so optional fields can be passed as they are.
     */
    public static void addTextChangedListener(TextWatcher watcher, EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText != null) {
                editText.addTextChangedListener(watcher);
            }
        }
    }

    /**
     * @param activity 如果有输入框为空则弹出输入法让输入,如果为null则不设置输入法显示
     * @return 在校验过程中如果有输入框为空, 则返回true交给调用者处理, 否则返回false
     */
    public static boolean setInputMethodForEmpty(Activity activity, TextView... textViews) {
        // Stops at the first empty view, and only that view gets focus and the keyboard. With a
        // non-null activity that view must be an EditText, or the cast throws ClassCastException.
        boolean setInputMethod = false;
        for (TextView textView : textViews) {
            if (textView.getText().toString().isEmpty()) {
                setInputMethod = true;
                if (activity != null) {
                    setInputMethod(activity, (EditText) textView);
                }
                break;
            }
        }
        return setInputMethod;
    }

    /**
     * Compares character counts, so minLength 0 always gives false and minLength 1 flags any empty
     * view. For example, minLength 6 with texts of 6 and 5 characters gives true.
     */
    public static boolean isEmpty(int minLength, TextView... textViews) {

        boolean hasEmpty = false;
        for (TextView tv : textViews) {
            if (tv.length() < minLength) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }

    /**
     * Same check as setInputMethodForEmpty without an activity, so no view gets focus or the
     * keyboard.
     */
    public static boolean isEmpty(TextView... textViews) {
        return setInputMethodForEmpty(null, textViews);
    }

    public static Dialog showDialog(Context context, String msg) {
        return CommonBase.showDialog(context, msg, false);
    }

    public static Dialog showDialogThenFinish(Context context, String msg) {
        return CommonBase.showDialog(context, msg, true);
    }

    public static Dialog showDialog(Context context, String msg, boolean finishWhenDismiss) {
        return CommonBase.showDialog(context, msg, finishWhenDismiss);
    }

    public static Dialog showDialog(Context context, String title, String msg) {
        return showDialog(context, title, msg, false);
    }

    public static Dialog showDialog(Context context, String title, String msg, boolean finishWhenDismiss) {
        return CommonBase.showDialog(context, msg, finishWhenDismiss);
    }

    /**
     * Holds one progress dialog per Context. An entry stays, showing or not, until clearDialog
     * removes it while it is not showing, so the Context is held here until then.
     */
    private static Map<Context, Dialog> progressDialogs = new HashMap<>();
    /**
     * Not filled in this class. getTipDialogs hands out the map itself, so any additions come
     * through it.
     */
    private static Map<Context, Dialog> tipDialogs = new HashMap<>();

    /**
     * Drops each cached dialog for the context that is not showing and keeps a showing one. A
     * dialog must therefore be dismissed before this call for its entry to go.
     */
    public static void clearDialog(Context context) {
        Dialog dialog = tipDialogs.get(context);
        if (dialog != null) {
            if (!dialog.isShowing()) {
                tipDialogs.remove(context);
            }
        }
        dialog = progressDialogs.get(context);
        if (dialog != null) {
            if (!dialog.isShowing()) {
                progressDialogs.remove(context);
            }
        }
    }

    public static Dialog getProgressDialog(Context context) {
        return progressDialogs.get(context);
    }

    public static Map<Context, Dialog> getTipDialogs() {
        return tipDialogs;
    }

    public static void showProgressDialog(Context context, boolean show) {
        if (show) {
            showProgressDialog(context);
        } else {
            dismissProgressDialog(context);
        }
    }

    /**
     * The first call for a context creates the dialog through CommonBase and caches it. Later
     * calls reshow the cached one if it is hidden, so repeated calls do not create a second dialog
     * for the same context.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog progressDialog = progressDialogs.get(context);
        if (progressDialog == null) {
            progressDialog = CommonBase.showProgressDialog(context);
            progressDialogs.put(context, progressDialog);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * @return 如果已经显示过, 则关闭之前的对话框, 返回true, 如果之前没有显示则返回false
     */
    public static boolean dismissProgressDialog(Context context) {
        // The dialog stays cached after dismiss, so the next showProgressDialog reuses it.
        Dialog progressDialog = progressDialogs.get(context);
        boolean dismiss = false;
        if (progressDialog != null) {
            dismiss = progressDialog.isShowing();
            if (dismiss) {
                progressDialog.dismiss();
            }
        }
        return dismiss;
    }

    /**
     * The view under rid must be a CompoundButton. A missing id gives NullPointerException.
     */
    public static CompoundButton setCheckBox(View view, int rid, boolean checked) {
        CompoundButton checkBox = (CompoundButton) view.findViewById(rid);
        checkBox.setChecked(checked);
        return checkBox;
    }

    public static CompoundButton setCheckBox(Activity activity, int rid, boolean checked) {
        CompoundButton checkBox = (CompoundButton) activity.findViewById(rid);
        checkBox.setChecked(checked);
        return checkBox;
    }

    public static LocationHelper getLocationHelper(Context context) {
        return LocationHelper.getInstance(context);
    }

    /**
     * @return 0-lat 1-lon
     */
    public static Double[] getLatLon(BDLocation location) {
        // A null location gives {0, 0}, which the result cannot tell apart from a real fix at that
        // point.
        Double[] latLon;
        if (location != null) {
            latLon = new Double[]{location.getLatitude(), location.getLongitude()};
        } else {
            latLon = new Double[]{0d, 0d};
        }
        return latLon;
    }

    public static Double[] getLatLon(Context context) {
        return getLatLon(getLocationHelper(context).getLastKnownLocation());
    }

    public static <T> int size(List<T> list) {
        return list != null ? list.size() : 0;
    }


    /**
     * 显示所有控件(View), 如果最后一个存在参数类型为boolean, 则控件是否显示取决于该值
     */
    public static void show(Object... datas) {
        show(View.GONE, datas);
    }

    /**
     * The last Boolean in datas decides, found by scanning from the end, and views get VISIBLE or
     * hide. With no Boolean every view is shown, and items that are neither View nor Boolean are
     * ignored. For example, show(View.INVISIBLE, a, b, false) makes a and b INVISIBLE.
     */
    public static void show(int hide, Object... datas) {
        boolean show = true;
        for (int i = datas.length - 1; i >= 0; i--) {
            Object data = datas[i];
            if (data instanceof Boolean) {
                show = (boolean) data;
                break;
            }
        }
        for (Object data : datas) {
            if (data instanceof View) {
                View view = (View) data;
                view.setVisibility(show ? View.VISIBLE : hide);
            }
        }
    }

    /**
     * Mirror of show: the last Boolean, default true, picks GONE over VISIBLE. For example,
     * gone(a, false) makes a VISIBLE.
     */
    public static void gone(Object... datas) {
        boolean gone = true;
        for (int i = datas.length - 1; i >= 0; i--) {
            Object data = datas[i];
            if (data instanceof Boolean) {
                gone = (boolean) data;
                break;
            }
        }
        for (Object data : datas) {
            if (data instanceof View) {
                View view = (View) data;
                view.setVisibility(gone ? View.GONE : View.VISIBLE);
            }
        }
    }

    public static boolean invisible(View view, boolean invisibility) {
        return setVisibility(view, invisibility ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns true only when it actually changed the visibility. Null views and views already in
     * that state return false.
     */
    public static boolean setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    /**
     * true selects the first id and false the second; any further ids always get hide.
     */
    public static View setVisibility(boolean first, int hide, Activity activity, int... rsids) {
        return setVisibility(first ? 0 : 1, hide, activity, rsids);
    }

    /**
     * Shows the view at position index in rsids, sets every other one to hide, and returns the
     * shown view. For example, index 1 with ids a, b, c shows b and hides a and c. An index
     * outside the range hides all and returns null, and an id that is not found throws
     * NullPointerException.
     */
    public static View setVisibility(int index, int hide, Activity activity, int... rsids) {
        View show = null;
        int i = 0;
        for (int rsid : rsids) {
            View view = activity.findViewById(rsid);
            view.setVisibility(index == i ? View.VISIBLE : hide);
            if (index == i) {
                show = view;
            }
            i++;
        }
        return show;
    }

    public static View setVisibility(boolean first, int hide, View container, int... rsids) {
        return setVisibility(first ? 0 : 1, hide, container, rsids);
    }

    public static View setVisibility(int index, int hide, View container, int... rsids) {
        View show = null;
        int i = 0;
        for (int rsid : rsids) {
            View v = container.findViewById(rsid);
            v.setVisibility(index == i ? View.VISIBLE : hide);
            if (index == i) {
                show = v;
            }
            i++;
        }
        return show;
    }

    /**
     * ACTION_CALL dials at once and needs the call permission. A SecurityException or a missing
     * handler is caught and shown as a dialog from the string resource.
     */
    public static void startCall(Context context, String tel) {
        Intent phoneIntent = new Intent(
                Intent.ACTION_CALL,
                Uri.parse("tel:" + tel));
        try {
            context.startActivity(phoneIntent);
        } catch (Exception e) {
            showDialog(context, context.getString(R.string.start_call_permission_tip));
        }
    }

    public static boolean isPhoneNumber(EditText phone) {
        return isPhoneNumber(phone.getText().toString());
    }

    /**
     * A mobile number is accepted first; otherwise a landline must match: a 3 to 4 digit area
     * code, a dash, 7 to 8 digits starting with 2 to 9, then an optional dash and 1 to 6 digit
     * extension, e.g. 010-23456789-12. The pattern is anchored at both ends, so find matches only
     * the whole string.
     */
    public static boolean isPhoneNumber(String phone) {
        if (isMobileNO(phone)) return true;
        String telRegex = "^(\\d{3,4})-([2-9]\\d{6,7})((-\\d{1,6})?)$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(phone);
        return m.find();
    }

    public static boolean isMobileNO(EditText mobiles) {
        return isMobileNO(mobiles.getText().toString());
    }

    /**
     * Requires exactly 11 characters: a leading 1 and ten more digits. matches already checks the
     * whole string.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "(1\\d{10})$";
        return (mobiles.length() == 11) && mobiles.matches(telRegex);
    }

    public static boolean isEmail(String email) {
        if (email.contains("@")) {
            int i = email.indexOf("@");
            if (i != 0 && (i != email.length() - 1)) {
                return true;
            }
        }
        return false;
    }

    public static void setInputMethod(Activity context) {
        setInputMethod(context, null, false);
    }

    public static void setInputMethod(Activity context, EditText v) {
        setInputMethod(context, v, true);
    }

    //设置窗口可以获得焦点, 此时输入法是否可以弹出取决于setInputMethod方法, 如果不在对话框内是否设置为可以获得焦点取决于具体情况
    public static void setInputMethodEnable(Dialog dialog) {
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus
        // and reach the input method. Without this, an EditText in the dialog cannot raise the
        // keyboard.
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Shows the keyboard only when v is given and show is true, after giving v focus. Every other
     * case hides it from v, or else from the current focus, and clears that focus; it does nothing
     * when neither exists.
     */
    public static void setInputMethod(Activity context, EditText v, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null && show) {
            v.requestFocus();
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } else {
            View view = v != null ? v : context.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                view.clearFocus();
            }
        }
    }

    /**
     * A missing file gives an empty string, while a read failure in the stream overload gives
     * null.
     */
    public static String readFile(Context context, File file, boolean UTF8) {
        String s;
        try {
            s = readFile(context, new FileInputStream(file), UTF8);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    public static String readFile(Context context, int rawId, boolean UTF8) {
        return readFile(context, context.getResources().openRawResource(rawId), UTF8);
    }

    /**
     * Decodes as UTF-8, or as GB2312 when UTF8 is false. readLine drops line ends, so lines are
     * rejoined with \n and the final one removed; CRLF input therefore comes back with LF only.
     * Any exception yields null.
     */
    public static String readFile(Context context, InputStream inputStream, boolean UTF8) {
        String s;
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, UTF8 ? "UTF8" : "GB2312"));
            String tmp;
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp).append("\n");
            }

            br.close();
            inputStream.close();
            if (sb.length() != 0) sb.deleteCharAt(sb.length() - 1);

            s = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * 删除app的外部存储空间，供其它进程访问的
     */
    private static void deleteExternalAppDirectory(Context context) {
        // Takes the second dot-separated segment of the package name as the directory under
        // external storage. For example, com.sample.app gives sample, and com.sample gives sample
        // as well.
        String packageName = context.getPackageName();
        int s = packageName.indexOf('.') + 1;
        int e = packageName.indexOf('.', s);
        String company;
        if (e != -1) {
            company = packageName.substring(s, e);
        } else {
            company = packageName.substring(s, packageName.length());
        }
        File dir = new File(Environment.getExternalStorageDirectory(),
                company);
        if (dir.exists()) {
            delete(dir);
        }
    }

    /**
     * Removes directory contents depth-first, since a directory must be empty before delete
     * succeeds. The results of delete are not checked.
     */
    private static void delete(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                delete(f);
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    public static void installApk(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            Toast.makeText(context, "File not exists", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N a file Uri handed to another app throws FileUriExposedException, so a
            // FileProvider content Uri with read permission is used on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 通过FileProvider提供content uri并授予读取权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws if no provider with this authority covers the file; the
                // catch below turns that into a toast.
                Uri contentUri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), apk);
                intent.setDataAndType(contentUri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(apk), type);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "installApk error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The authority is the package name, so the FileProvider declared in the manifest must use
     * that same string.
     */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns null when rid is absent. Otherwise it sets GONE or VISIBLE according to gone before
     * returning.
     */
    @Nullable
    public static View findViewById(Activity activity, int rid, boolean gone) {
        View v = activity.findViewById(rid);
        if (v != null) {
            v.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
        return v;
    }

    @Nullable
    public static View findViewById(View view, int rid, boolean gone) {
        View v = view.findViewById(rid);
        if (v != null) {
            v.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
        return v;
    }

    public static TextView setText(Activity activity, int rid, Object text) {
        return XCommon.setText(activity, rid, text);
    }

    public static TextView setText(View view, int rid, Object text) {
        return XCommon.setText(view, rid, text);
    }

    public static TextView setText(TextView textView, Object text) {
        return XCommon.setText(textView, text);
    }

    /**
     * The format is the view's android:tag, e.g. tag "%s kg" and 2 give "2 kg".
     */
    public static TextView setTextWithTagFormate(Activity activity, int rid, Object... args) {
        return setTextWithTagFormate((TextView) activity.findViewById(rid), args);
    }

    /**
     * gone hides the view, e.g. when the value is empty.
     */
    public static TextView setTextWithTagFormate(Activity activity, int rid, Object arg, boolean gone) {
        // Passes arg as a single vararg element. gone is applied afterwards, whatever the text.
        TextView textView = setTextWithTagFormate(activity, rid, arg);
        textView.setVisibility(gone ? View.GONE : View.VISIBLE);
        return textView;
    }

    public static TextView setTextWithTagFormate(View view, int rid, Object... args) {
        return setTextWithTagFormate((TextView) view.findViewById(rid), args);
    }

    /**
     * The view's tag serves as the format. A missing tag becomes the text null through
     * String.valueOf, and a tag with more specifiers than args throws
     * MissingFormatArgumentException.
     */
    public static TextView setTextWithTagFormate(TextView textView, Object... args) {
        textView.setText(String.format(String.valueOf(textView.getTag()), args));
        return textView;
    }

    public static void bottomDialog(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog spans the full width at the bottom.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dialogWindow.setAttributes(lp);
        }
    }

    public static String getSettings(Activity activity, View view, String defValue) {
        return getSettings(activity, view.getId(), defValue);
    }

    /**
     * Values live in the activity's own preferences under the view id written as a decimal string,
     * so the same id in two activities keeps separate values.
     */
    public static String getSettings(Activity activity, int rid, String defValue) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getString(String.valueOf(rid), defValue);
    }

    public static void updateSettings(Activity activity, View view, String value) {
        updateSettings(activity, view.getId(), value);
    }

    public static void updateSettings(Activity activity, int rid, String value) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // apply writes asynchronously, so getSettings sees the value at once but it reaches disk
        // later.
        preferences.edit().putString(String.valueOf(rid), value).apply();
    }

    /**
     * @param viewGroup   需要设置OnClickListener对象的所有直接获间接孩子
     * @param cls         孩子对象的类型, 只有该类型的孩子对象会设置OnClickListener对象
     * @param onClickView OnClickListener对象
     */
    public static void setOnClickListenerForChild(ViewGroup viewGroup, Class<? extends View> cls, View.OnClickListener onClickView) {
        // Nested ViewGroups are searched but never given the listener, even when they match cls.
        // Leaf views get it only if they are instances of cls.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                setOnClickListenerForChild((ViewGroup) view, cls, onClickView);
            } else if (cls.isInstance(view)) {
                view.setOnClickListener(onClickView);
            }
        }
    }

    /**
     * 初始化后执行一次onCheckedChangeListener事件
     */
    public static void resetRadioGroup(RadioGroup radioGroup, final int checkedIndex,
                                       RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        resetRadioGroup(radioGroup, checkedIndex, onCheckedChangeListener, false);
    }

    /**
     * @param ingoreFirstChange true 则初始化时不执行onCheckedChangeListener事件
     */
    public static void resetRadioGroup(RadioGroup radioGroup, final int checkedIndex, RadioGroup.OnCheckedChangeListener onCheckedChangeListener, boolean ingoreFirstChange) {
        // A listener from an earlier reset must not hear the clearing.
        radioGroup.setOnCheckedChangeListener(null);
        // Each button is unchecked directly as well as through clearCheck. Every child must be a
        // RadioButton, or the cast throws.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setChecked(false);
        }
        radioGroup.clearCheck();
        // Attaching the listener before the click lets the click below fire it once for
        // checkedIndex. When ingoreFirstChange is true it is attached only afterwards, so that
        // click goes unheard.
        if (!ingoreFirstChange) {
            radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        // performClick checks the button as a tap would. An index outside the children gives null
        // and leaves nothing checked.
        View view = radioGroup.getChildAt(checkedIndex);
        if (view != null) {
            view.performClick();
        }
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * findViewById searches all descendants, but indexOfChild counts direct children only, so a
     * deeper match or an absent id gives -1.
     */
    public static int indexOfChild(ViewGroup viewGroup, @IdRes int id) {
        return viewGroup.indexOfChild(viewGroup.findViewById(id));
    }

    public static int indexOfRadioGroupCheckedChild(RadioGroup viewGroup) {
        return indexOfChild(viewGroup, viewGroup.getCheckedRadioButtonId());
    }

    /**
     * Decodes with the library's DEFAULT flags and builds the string with the platform default
     * charset.
     */
    public static String fromBase64(String base64) {
        return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
    }

    /**
     * Returns null when the path is not an existing file, on any read error, and for an empty
     * file, where deleteCharAt(-1) throws and is caught. When UTF8 is false the platform default
     * charset is used, not GB2312 as in readFile.
     */
    public static String readTextFile(String filePath, boolean UTF8) {
        try {
            StringBuilder sb = new StringBuilder();
            File file = new File(filePath);
            //判断文件是否存在
            if (file.isFile() && file.exists()) {
                InputStreamReader read = UTF8 ? new InputStreamReader(new FileInputStream(file), "UTF-8")
                        : new InputStreamReader(new FileInputStream(file));//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    sb.append(lineTxt).append("\n");
                }
                read.close();
                return sb.deleteCharAt(sb.length() - 1).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void copy(Context context, String label, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is the user-visible description of the clip, not part of the copied text.
        ClipData clip = ClipData.newPlainText(label, text);
        manager.setPrimaryClip(clip);
    }

    /**
     * Keeps the layout above the soft keyboard when the
     * {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} style is applied,
     * by setting the root view's bottom margin to the height covered by the keyboard.
     *
     * @param activity   The activity who has translucent status bar
     * @param rootViewId The id of your root view
     */
    public static void fixWindowTranslucentStatusScrollViewBug(Activity activity, @IdRes int rootViewId) {
        final View rootView = activity.findViewById(rootViewId);
        final View decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                int screenHeight = decorView.getRootView().getHeight();
                // The keyboard height is the part of the root view below the visible frame. For
                // example, a root height of 1920 and a frame bottom of 1200 give a 720 pixel
                // margin.
                int heightDifference = screenHeight - rect.bottom;

                // rootView's layout params must be MarginLayoutParams, or the cast throws on every
                // layout pass.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                // Only a changed margin asks for another layout, else each pass asks for the next.
                if (layoutParams.bottomMargin != heightDifference) {
                    layoutParams.setMargins(0, 0, 0, heightDifference);
                    rootView.requestLayout();
                }
            }
        });
    }

    public static void autoInputTestPasswordWhenLongClick(final EditText user, final EditText pwd, final View login) {
        // When user has text, a long click fills pwd with a fixed text and clicks login. Returning
        // false for an empty user lets the normal long-click handling run.
        user.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (user.length() > 0) {
                    pwd.setText("123456");
                    login.performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public static void setAppGitInfo(TextView view) {
        try {
            // Reads public static fields of the app's generated BuildConfig by reflection. A
            // missing class or field is caught and printed, and the text is left as it was.
            Class buildConfig = Class.forName(view.getContext().getPackageName() + ".BuildConfig");
            String gitCommit = getValue(null, buildConfig, "GIT_REVISION", String.class);
            String versionName = getValue(null, buildConfig, "VERSION_NAME", String.class);
            int versionCode = getValue(null, buildConfig, "VERSION_CODE", Integer.class);
            String gitCommits = "+772d80";
            // The format order is revision, fixed suffix, version name and code. For example,
            // revision abc, name 1.0 and code 3 give git:abc-+772d80,v1.0 c3.
            view.setText(String.format("git:%s-%s,v%s c%d", gitCommit, gitCommits, versionName, versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateAppGitInfoVisibility(TextView gitVersion, EditText user) {
        // The view is shown only while the user text contains the fixed marker; otherwise it is
        // set GONE through show's trailing Boolean.
        boolean visibility = user.getText().toString().contains("*123");
        Helper.show(gitVersion, visibility);
    }

    /**
     * A null instance reads a static field. getField sees public fields only, and a value of
     * another type makes cast throw ClassCastException.
     */
    private static <T> T getValue(Object instance, Class cls, String fieldName, Class<T> valueType) throws NoSuchFieldException, IllegalAccessException {
        Field field = cls.getField(fieldName);
        return valueType.cast(field.get(instance));
    }
}
