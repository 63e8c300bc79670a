/*
 * Base callback for NetUtil requests. It receives either the raw response text or an error
 * message, and it can cancel its request through the Cancelable that NetUtil sets before
 * enqueueing. showProgress and dismissProgress are empty hooks for subclasses.
 */
package com.cymemex.eboxlibrary.net;

import android.app.Activity;
import android.content.Context;

import com.cymemex.eboxlibrary.BaseApplication;

/**
 * 返回json字符串
 */
public abstract class StringResponseListener {

    private Cancelable cancelable;
    protected final Context context;

    public void setCancelable(Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public StringResponseListener(Context context) {
        this.context = context;
    }

    public void showProgress() {
    }

    public void dismissProgress() {
    }

    /**
     * 取消请求
     */
    public void cancel() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * 请求将要取消或取消
     */
    public boolean isCanceled() {
        // Also true once an Activity context is finishing or, for any other context, once
        // BaseApplication reports exit; NetUtil then drops the result.
        if (cancelable != null && cancelable.isCanceled()) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return BaseApplication.isExit();
    }

    public abstract void onResponse(String responseString);


    public abstract void onFailed(String error);

}
