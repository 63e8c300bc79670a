/*
 * Starts Alipay payments from an Activity. The constructor reads the partner, seller and RSA
 * private key from string resources. Each pay call fills an AlipayInfo, which turns it into a
 * signed order string. The SDK PayTask then runs in a background AsyncTask, and its result code is
 * mapped to a PayStatus on the main thread. The activity must be non-null when the helper is
 * built, because the constructor calls getString on it at once.
 */
package com.garrolia.payutil.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garrolia.payutil.PayCallback;
import com.garrolia.payutil.PayStatus;
import com.garrolia.payutil.R;

/**
 * 常见问题<br>
 * <pre>
1、构造AlipayHelper时你的activity！！=null
</pre>
*/
public class AlipayHelper {
	protected Activity 		activity;
	private final String 	RSA_PRIVATE, PARTNER, SELLER;
	public AlipayHelper(Activity activity){
		this(activity,
			R.string.alipay_partner,
			R.string.alipay_seller,
			R.string.alipay_rsa_private
		);
	}
	/**
	 * Credentials are read once here, so later changes to the string resources are not seen by an
	 * existing helper.
	 */
	private AlipayHelper(Activity activity, int partner_rid, int seller_rid, int rsa_private_rid){
		this.activity = activity;
		RSA_PRIVATE = activity.getString(rsa_private_rid);
		PARTNER = activity.getString(partner_rid);
		SELLER = activity.getString(seller_rid);
	}
	/**
	 * The amount goes through String.valueOf(float), so 12.5f becomes total_fee "12.5".
	 */
	public void pay(String goods, String description, float money, String out_trade_no, String notify_url, final PayCallback callback){
		AlipayInfo info = new AlipayInfo();
		info.subject = goods;
		info.body = description;
		info.total_fee = String.valueOf(money);
		info.out_trade_no = out_trade_no;
		info.notify_url = notify_url;
		pay(info, callback);
	}
	public void pay(AlipayInfo payInfo, final PayCallback callback){
		pay(payInfo, false, callback);
	}
	/**
	 * If any setting is too short, this only shows a toast and returns, and the callback is never
	 * invoked. A signing failure reports dataError instead, so the callback runs at most once per
	 * call.
	 */
	public void pay(AlipayInfo payInfo, boolean bankCard, final PayCallback payCallback){
		if (!validSettings(PARTNER, SELLER, RSA_PRIVATE))return;

		String s;
		try {
			 s = payInfo.toString(PARTNER, SELLER, bankCard, RSA_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
			if(!activity.isFinishing()) 	payCallback.callback(PayStatus.dataError);
			return ;
		}
		final String info = s;
		// PayTask.pay blocks until the user finishes in the Alipay UI, so it runs in
		// doInBackground. onPostExecute delivers the result on the main thread.
		new AsyncTask<Void, Void, String>(){
			@Override    	protected String doInBackground(Void... params) {
				return new PayTask(activity).pay(info,/*showLoading*/false);
			}
			@Override     protected void onPostExecute(String result) {
				// The callback is skipped if the activity is finishing, so a closed screen gets no
				// result.
				if(!activity.isFinishing())	payCallback.callback(parsePayResult(result));
			}
		}.execute();
	}
	/**
	 * A value shorter than 3 characters counts as unset, which catches empty resource strings.
	 */
	private boolean validSettings(String... settings){
		for(String s : settings)
			if(s.length() < 3){
				Toast.makeText(activity, "You need set alipay_partner, alipay_seller, alipay_rsa_private in string file. See "+getClass().getSimpleName() + "'s DOC for more detail", Toast.LENGTH_LONG).show();
				return false;
			}
		return true;
	}
	/**
	 * "9000" maps to ok and "8000" maps to waiting. Any other code, or a null resultStatus, maps
	 * to failed.
	 */
	private PayStatus parsePayResult(String result){
		AlipayResult r = new AlipayResult(result);
		if(r.resultStatus != null)
		switch (r.resultStatus) {
			case "9000": return PayStatus.ok;		//支付成功
			case "8000": return PayStatus.waiting;	//支付结果确认中
		}
		return PayStatus.failed;
	}
}
