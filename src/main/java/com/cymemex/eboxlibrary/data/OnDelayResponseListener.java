/*
 * Holds back success delivery until at least delay milliseconds have passed since construction,
 * measured from when the listener was built.
 */
package com.cymemex.eboxlibrary.data;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public abstract class OnDelayResponseListener extends OnNewResponseListener {
	private long start;
	private long delay;

	public OnDelayResponseListener(Context context, long delay) {
		this(context, null, delay);
	}

	public OnDelayResponseListener(Context context, View progress, long delay) {
		super(context, progress);
		this.delay = delay;
		start = System.currentTimeMillis();
	}

	@Override
	public void onSuccessResponse(final ResponsePacket packet) {
		if (isCanceled()) {
			return;
		}
		// delay is overwritten with the time still left. With delay 1000 and a response at 300 ms,
		// the call reposts itself 700 ms later; the remaining time then comes out at or below
		// zero, and the result is delivered.
		delay = start + delay - System.currentTimeMillis();
		if (delay <= 0) {
			showProgress(false);
			onSuccess(packet);
		} else {
			// A Handler made this way needs a Looper on the calling thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onSuccessResponse(packet);
				}
			}, delay);
		}

	}
}
