/*
 * Response listener that never shows progress. A response that is not dropped as cancelled goes
 * straight to onSuccess; failed requests only trigger showProgress(false), which does nothing
 * here.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;

public abstract class SilentResponseListener extends BaseResponseListener {

	public SilentResponseListener(Context context) {
		super(context);
	}

	public abstract void onSuccess(ResponsePacket response);

	@Override
	public void onSuccessResponse(ResponsePacket response) {
		if (isCanceled())
			return;
		showProgress(false);
		onSuccess(response);
	}

	@Override
	public void onRequestFailed(Context context, ResponsePacket response) {
		showProgress(false);
	}

	@Override
	public void showProgress(boolean show) {
		// 不显示进度
	}

}
