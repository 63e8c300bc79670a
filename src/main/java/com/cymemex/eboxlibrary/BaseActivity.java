/*
 * Base for the app's activities. It records the context and a tag in onCreate, reports pause and
 * resume to StatService, and clears helper dialogs on pause. Requests go through static
 * sendRequest overloads: key-value varargs are turned into a string map and handed to NetUtil.
 * Failed responses show a message; an expired login instead resets the user through the static
 * signUtil. Other activities are finished by local broadcasts whose actions are the package or
 * class name plus a fixed suffix.
 */
package com.cymemex.eboxlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.garrolia.xintent.XCommon;
import com.cymemex.eboxlibrary.data.BaseResponseListener;
import com.cymemex.eboxlibrary.data.BaseSettings;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnFailedHandler;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.net.NetUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    /**
     * TAG is set at construction, while tag reads "BaseFragment" until onCreate replaces it with
     * the class's simple name.
     */
    public String TAG = getClass().getSimpleName();

    private static final String ACTION_EXIT = ".ExitApp";
    public static final String KEY_EXCEPT = "finishAllActivityExcept";
    /**
     * Must be assigned before any expired-login response reaches onRequestFailed, which uses it
     * without a null check.
     */
    public static SignUtil signUtil;//签名公共方法
    public static Helper h = Helper.getInstance();
    public String tag = "BaseFragment";
    protected Context context;//当前上下文环境

    @Override
    public void setTitle(CharSequence title) {
        XCommon.setText(this, R.id.titleTextview, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        tag = getClass().getSimpleName();
    }

    private static AsyncHttpClient asyncHttpClient;

    /**
     * One client for the plain HTTP requests (pages outside the app's server).
     */
    public static AsyncHttpClient getAsyncHttpClient() {
        // Created on the first call and shared by every later caller.
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

    public void backKey(View view) {
        dispachBackKey();
    }

    public void dispachBackKey() {
        // A full down-then-up press goes through normal key dispatch, so it acts like the hardware
        // back button, including any key or back-press overrides.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * App-supplied hooks for request data, settings, user identity and what to do when a login
     * expires.
     */
    public interface SignUtil {

        void setData(IHttpCommand command, Map<String, String> data);

        BaseSettings getSetting(Context context);

        @NonNull
        String getMobile();

        @NonNull
        String getUuid();

        void resetUser(Context context);

        void onLoginExpired(Context context);
    }

    public void sendRequest(IHttpCommand command, BaseResponseListener listener, Object... keyValue) {
        // Instance overloads just supply this activity's context.
        sendRequest(context, command, listener, keyValue);
    }

    public void sendRequest(IHttpCommand command, BaseResponseListener listener, Map<String, String> requestData) {
        sendRequest(context, command, listener, requestData);
    }

    public static void sendRequest(Context context, IHttpCommand command, BaseResponseListener listener, Object... keyValue) {
        sendRequest(context, command, listener, keyValueMap(keyValue));
    }

    public static void sendRequest(Context context, IHttpCommand command, BaseResponseListener listener,
                                            Map<String, String> requestData) {
        NetUtil.sendRequest(context, command, listener, requestData);
    }

    public static Dialog onRequestFailed(final Context context, ResponsePacket packet) {
        return onRequestFailed(context, packet, null);
    }

    public static Dialog onRequestFailed(final Context context, ResponsePacket packet, OnFailedHandler handler) {
        // Any progress dialog is closed before the result dialog is chosen.
        Helper.dismissProgressDialog(context);
        Dialog d;
        if (packet.isLoginExpired()) {
            signUtil.resetUser(context);
            // When the string resource is "1", the message is shown and onLoginExpired waits until
            // it is dismissed. Otherwise onLoginExpired runs at once and an unshown Dialog is
            // returned, so callers never get null.
            if (context.getString(R.string.show_login_expired_dialog).equals("1")){
                d = Helper.showDialog(context, packet.getMessage());
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        signUtil.onLoginExpired(context);
                    }
                });
            }else {
                d = new Dialog(context);
                signUtil.onLoginExpired(context);
            }
        } else {
            // With no handler a plain message dialog is shown; with one, a two-button decision
            // dialog uses the handler's button texts and the handler itself.
            if (handler == null)
                d = Helper.showDialog(context, packet.getMessage());
            else {
                d = CommonBase.showDecisionDialog(context, packet.getMessage(), handler.getNegativeButtonText(), handler.getPositiveButtonText(), handler);
            }
        }
        return d;
    }

    /**
     * <font color="red">key-value-key-value-...</font>
     */
    public static Map<String, String> keyValueMap(Object... keyValue) {
        Map<String, String> map = new HashMap<>();
        // Walks the array in pairs: keys use toString, EditText values are replaced by their
        // current text and null values become "". A later duplicate key overwrites an earlier one.
        // An odd-length array throws ArrayIndexOutOfBoundsException at its last key. Example:
        // ("page", 2, "name", null) gives {page=2, name=}.
        for (int i = 0; i < keyValue.length; i += 2) {
            Object v = keyValue[i + 1];
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                v = editText.getText().toString();
            }
            map.put(keyValue[i].toString(), v != null ? v.toString() : "");
        }
        return map;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Clears helper dialogs tied to this activity whenever it leaves the foreground.
        Helper.clearDialog(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static String getExitAllAction(Context context) {
        // For package "a.b" this gives "a.b.ExitApp"; getFinishAction gives the class's full name
        // plus the same suffix.
        return context.getPackageName() + ACTION_EXIT;
    }

    public static String getFinishAction(Class<? extends Activity> activity) {
        return activity.getName() + ACTION_EXIT;
    }

    /**
     * @param finishSelf true：发送通知同时结束自己，否则只发送通知
     * @see #getExitAllAction(Context)
     */
    public static void finishAllActivity(Context context, boolean finishSelf, Class<? extends Activity>... exceptActivity) {
        Intent exitAllIntent = new Intent(getExitAllAction(context));
        // The excepted classes travel in the KEY_EXCEPT extra. The broadcast is local, so it
        // reaches receivers in this process only.
        exitAllIntent.putExtra(KEY_EXCEPT, exceptActivity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(exitAllIntent);
        // The sender finishes itself only when the flag is set and the context is an Activity.
        if (finishSelf && context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.finish();
        }
    }

    public void finish(Class<? extends Activity> activity) {
        finish(context, activity);
    }

    /**
     * @param activity 要结束的Activity
     */
    public static void finish(Context context, Class<? extends Activity> activity) {
        // Only sends the broadcast; the target activity closes only if a receiver for that action
        // acts on it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getFinishAction(activity)));
    }

    public View findViewByIdFor(int id, boolean showForVisiable) {
        // Inverts the flag, so true makes the view visible. Like the two methods below, it returns
        // null and changes nothing when the id is not found.
        return findViewById(id, !showForVisiable);
    }

    public View findViewByIdThenShow(@IdRes int id, boolean showFalseThenGone) {
        View view = super.findViewById(id);
        if (view != null)
            view.setVisibility(showFalseThenGone ? View.VISIBLE : View.GONE);
        return view;
    }

    public View findViewById(@IdRes int id, boolean gone) {
        View view = super.findViewById(id);
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    public int getIColor(int colorId) {
        // ContextCompat resolves the colour on API levels both before and after
        // Context.getColor(int) exists.
        return ContextCompat.getColor(context, colorId);
    }
}
