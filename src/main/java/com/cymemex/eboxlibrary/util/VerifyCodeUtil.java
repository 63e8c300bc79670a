/*
 * Runs a "send verification code" button. A click on a registered trigger view starts a 60-second
 * countdown in a TextView, clears the code field and sends a request through
 * BaseActivity.sendRequest. During the countdown the trigger and the countdown label stay
 * disabled. When the countdown ends, the request fails or reset is called, the label text saved in
 * the constructor comes back, and enablement follows Helper.isMobileNO on the phone field. The
 * running flag stops onPhoneChanged from enabling the views mid-countdown.
 */
package com.cymemex.eboxlibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.BaseResponseListener;
import com.cymemex.eboxlibrary.data.IHttpCommand;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;

public class VerifyCodeUtil {
	protected EditText phone;
	protected EditText code;
	protected TextView showCountDown;
	protected Activity activity;
	protected View triggerView;
	private CountDownTimer timer;
	private boolean running=false;
	public VerifyCodeUtil(Activity activity,int phone, int code, int showCountDown) {
		this(activity,(EditText) activity.findViewById(phone),
		(EditText) activity.findViewById(code),
		(TextView) activity.findViewById(showCountDown));
		
	}

	public VerifyCodeUtil(Activity activity,EditText phone, EditText code, TextView showCountDown) {
		this.activity=activity;
		this.phone = phone;
		this.code = code;
		this.showCountDown = showCountDown;
		// The starting label is kept as the tag so that reset can put it back after the countdown
		// has replaced it with numbers.
		showCountDown.setTag(showCountDown.getText().toString());
	}
	
	public void addTrigger(int viewId, final IHttpCommand command, final BaseResponseListener listener, final Object... param){
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The countdown starts before the request is sent, so the button is disabled at
				// once, even while the request is still pending.
				startCountDown(v, code);
				BaseResponseListener responseListener=listener;
				if(responseListener==null){
					// With no listener given, the default one ignores the response but resets on
					// failure, so the user can ask again without waiting 60 seconds.
					responseListener=new OnResponseListener(activity) {
						@Override
						public boolean onResponse(ResponsePacket packet, Dialog dialog) {
							return false;
						}
						@Override
						public void onFailed() {
							super.onFailed();
							VerifyCodeUtil.this.reset();
						}
					};
				}
				BaseActivity.sendRequest(activity,command, responseListener, param);
			}
		});
	}
	
	public void startCountDown(View triggerView,EditText code){
		this.triggerView=triggerView;
		running=true;
		setEnabled(false);
		// 60000 ms in total, with one tick per 1000 ms.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				VerifyCodeUtil.this.onTick(millisUntilFinished);
			}
			@Override
			public void onFinish() {
				running=false;
				VerifyCodeUtil.this.onFinish();
			}
		};
		timer.start();
		if(code!=null){
			code.setText("");
			Helper.setInputMethod(activity, code);
		}
	}

	public void onTick(long millisUntilFinished)
	{
		// Integer division shows whole seconds: 59400 ms left shows "59".
		showCountDown.setText(millisUntilFinished / 1000 + "");
	}
	
	public boolean isRunning() {
		return running;
	}

	public void onFinish()
	{
		reset();
	}
	public boolean onPhoneChanged() {
		boolean ok=Helper.isMobileNO(phone);
		if(!isRunning()){
			setEnabled(ok);
		}
		return ok;
	}
	
	public void setEnabled(boolean enabled){
		showCountDown.setEnabled(enabled);
		// triggerView stays null until the first startCountDown, so before that only the label is
		// toggled.
		if(triggerView!=null){
			triggerView.setEnabled(enabled);
		}
	}

	public void onDestroy()
	{
		if (timer != null)
			timer.cancel();
	}
	
	public void reset()
	{
		running=false;
		if (timer != null)
			timer.cancel();
		showCountDown.setText(showCountDown.getTag().toString());
		// running is already false here, so this check can re-enable the views if the phone number
		// is valid.
		onPhoneChanged();
	}

}
