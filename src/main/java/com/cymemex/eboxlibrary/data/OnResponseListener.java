/*
 * Response callback that can show a progress dialog while a request runs, and cancels the listener
 * when that dialog is cancelled. onSuccessResponse hands the response and the dialog to the
 * subclass's onResponse, then closes the dialog unless onResponse returns true. Failed responses
 * take the same path when successOnly is false; otherwise they go to the base class's failure
 * handling. showProgress(true) creates a dialog through Helper only if none was set, so a dialog
 * passed to setProgressDialog is reused.
 */
package com.cymemex.eboxlibrary.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cymemex.eboxlibrary.Helper;

/**
 * 请求回调，请求过程中可显示进度框，进度框取消时取消请求
 */
public abstract class OnResponseListener extends BaseResponseListener {
	private Dialog dialog;
	/**
	 * When true, failed responses go to the base class's failure handling; when false, they are
	 * passed to onResponse like successes.
	 */
	private boolean successOnly = true;
	/**
	 * When false, showProgress does nothing in either direction, so no dialog is ever created or
	 * dismissed.
	 */
	private boolean showProgress = true;

	public void setProgressDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public Dialog getProgressDialog() {
		return dialog;
	}

	/** 处理响应；返回true时保留进度框，否则关闭进度框 */
	public abstract boolean onResponse(ResponsePacket response, Dialog progressDialog);

	public OnResponseListener(Context context) {
		this(context, true, true);
	}

	/**
	 * This constructor keeps successOnly and showProgress at their field defaults of true.
	 */
	public OnResponseListener(Context context, OnFailedHandler handler) {
		super(context, handler);
	}

	@Override
	public void onSuccessResponse(ResponsePacket response) {
		if (isCanceled())
			return;
		boolean doNext = onResponse(response, dialog);
		if (!doNext)
			showProgress(false);
	}

	@Override
	public void onRequestFailed(Context context, ResponsePacket response) {
		if (!successOnly) {
			onSuccessResponse(response);
		} else
			super.onRequestFailed(context, response);
	}

	@Override
	public void showProgress(boolean showOrHide) {
		if (showOrHide) {
			if (showProgress) {
				if (dialog == null)
					dialog = Helper.showProgressDialog(context);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog also calls cancel() on this listener before hiding
						// the dialog.
						cancel();
						showProgress(false);
					}
				});
				dialog.setCanceledOnTouchOutside(false);
			}
		} else {
			if (showProgress && dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}

	@Override
	public void onFailed() {
		super.onFailed();
		showProgress(false);
	}

	public OnResponseListener(Context context, boolean successOnly) {
		this(context, successOnly, true);
	}

	public OnResponseListener(Context context, boolean successOnly, boolean showProgress) {
		super(context);
		this.successOnly = successOnly;
		this.showProgress = showProgress;
	}

	public boolean showProgressDialog() {
		return this.showProgress;
	}
}
