/*
 * Maps PacketResponseListener callbacks onto a simpler contract. A response goes to
 * onSuccessResponse, and a failure goes to BaseActivity.onRequestFailed with the optional
 * OnFailedHandler, keeping the Dialog it returns. showProgress and dismissProgress both route into
 * the abstract showProgress(boolean).
 */
package com.cymemex.eboxlibrary.data;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.net.PacketResponseListener;

public abstract class BaseResponseListener extends PacketResponseListener {
	private OnFailedHandler failedHandler;
	private Dialog failedDialog;
	protected static Gson gson = Helper.getGson();

	public BaseResponseListener(Context context, OnFailedHandler failedHandler) {
		super(context);
		this.failedHandler = failedHandler;
	}

	public BaseResponseListener(Context context) {
		this(context, null);
	}

	public abstract void onSuccessResponse(ResponsePacket response);

	/**
	 * Hook run after every failure and empty by default.
	 */
	public void onFailed() {

	}

	@Override
	public void onResponse(ResponsePacket response) {
		onSuccessResponse(response);
	}

	@Override
	public void onFailed(ResponsePacket response) {
		onRequestFailed(context, response);
	}

	@Override
	public void showProgress() {
		showProgress(true);
	}

	@Override
	public void dismissProgress() {
		showProgress(false);
	}

	public abstract void showProgress(boolean show);

	public void onRequestFailed(Context context, ResponsePacket packet) {
		onRequestFailed(context, packet, failedHandler);
	}

	private void onRequestFailed(Context context, ResponsePacket packet, OnFailedHandler failedHandler) {
		// The dialog is stored before onFailed runs, so an override can already read it through
		// getFailedDialog.
		failedDialog = BaseActivity.onRequestFailed(context, packet, failedHandler);
		onFailed();
	}

	protected Dialog getFailedDialog() {
		return failedDialog;
	}
}
