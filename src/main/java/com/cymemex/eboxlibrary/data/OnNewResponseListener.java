/*
 * Base for listeners that use one optional View as their progress indicator, switching it between
 * VISIBLE and GONE, and that pass successes to onSuccess. A canceled request is dropped before the
 * view is touched or onSuccess runs. A null view makes every progress call do nothing.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;
import android.view.View;

/**
 * Hides the optional progress view when the request finishes.
 */
public abstract class OnNewResponseListener extends BaseResponseListener {
	protected final View progress;

	public OnNewResponseListener(Context context) {
		this(context, null);
	}

	public OnNewResponseListener(Context context, View progress) {
		super(context);
		this.progress = progress;
	}

	@Override
	public void onSuccessResponse(ResponsePacket packet) {
		if (isCanceled()) {
			return;
		}
		showProgress(false);
		onSuccess(packet);
	}


	@Override
	public void showProgress(boolean show) {
		if (show) {
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}else{
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFailed() {
		showProgress(false);
	}

	public abstract void onSuccess(ResponsePacket packet);
}
