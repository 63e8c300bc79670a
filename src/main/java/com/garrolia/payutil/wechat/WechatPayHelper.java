/*
 * Starts WeChat payments for a prepay id created elsewhere. The constructor reads the app id,
 * merchant id and API key from string resources and creates the IWXAPI. pay checks these settings,
 * builds a PayReq with a random nonce and a timestamp in seconds, signs it, registers the app and
 * sends the request. Its boolean only says whether the request was sent, not whether payment
 * succeeded. unregisterApp acts only after pay has built a request. The static logAppSign logs the
 * MD5 of this app's signing certificate.
 */
package com.garrolia.payutil.wechat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.garrolia.payutil.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WechatPayHelper {
	protected Context	context;
	/**
	 * Stays null until pay passes validation, so unregisterApp can use it to tell whether pay got
	 * that far.
	 */
	private PayReq req;
	private final IWXAPI msgApi;
	final String APP_ID, MCH_ID, API_KEY;
	public WechatPayHelper(Context context) {
		this.context = context;
		APP_ID = context.getString(R.string.wechat_pay_app_id);
		MCH_ID = context.getString(R.string.wechat_pay_mch_id);
		API_KEY = context.getString(R.string.wechat_pay_api_key);
		msgApi = WXAPIFactory.createWXAPI(context, null);// 生成对象
	}

	/**
	 * The nonce is the MD5 of a random long's decimal text.
	 */
	private String genNonceStr() {
		return MD5.digest(String.valueOf(new SecureRandom().nextLong()));
	}

	/**
	 * Converts milliseconds to whole seconds, so 1234567 ms gives 1234.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;		//单位为秒
	}
	/**
	 * @param prepay_id
	 * @return	true请求已发出，否则请求失败
	 */

	public boolean pay(String prepay_id){
		// Invalid settings return false after validSettings has shown its toast; nothing is
		// registered or sent.
		if(!validSettings(APP_ID, MCH_ID, API_KEY)) return false;
		initPayReq(prepay_id);
		msgApi.registerApp(APP_ID);
		boolean isOK = msgApi.sendReq(req);//仅表示请求已发出，不代表支付结果
		if (!isOK){
			// A failed send shows one of two messages: one if WeChat is missing, another for any
			// other failure.
			String message = msgApi.isWXAppInstalled() ? context.getString(R.string.wechat_pay_request_failed) : context.getString(R.string.wechat_pay_not_installed);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		return isOK;
	}
	/**在onDestory()中调用*/
	public void unregisterApp(){
		if (req != null)	msgApi.unregisterApp();
	}

	private boolean validSettings(String... settings){
		for(String s : settings)
			if(s.length() < 3){
				Toast.makeText(context, "You need set wechat_pay_app_id, wechat_pay_mch_id, wechat_pay_api_key in string file. See "+getClass().getSimpleName() + "'s DOC for more detail", Toast.LENGTH_LONG).show();
				return false;
			}
		return true;
	}
	/**
	 * 参与签名算法的参数
	 * @param prepay_id
	 */
	private void initPayReq(String prepay_id){
		req 					= new PayReq();
		req.appId 				= APP_ID;				//	应用ID
		req.partnerId 			= MCH_ID;			//	商户号
		req.prepayId 			= prepay_id;			//预支付交易会话ID
		req.packageValue 		= "Sign=WXPay";	//扩展字段,这里固定填写Sign=WXPay
		req.nonceStr 			= genNonceStr();		//随机字符串
		req.timeStamp 			= String.valueOf(genTimeStamp());	//时间戳

		// sign() reads the fields of req, so it must run after all of them are set.
		req.sign				= sign();					//签名
	}
	private String sign(){
		// Keys go in alphabetical order with key last, so the text is
		// appid=A&noncestr=N&package=Sign=WXPay&partnerid=M&prepayid=P&timestamp=T&key=K. Its MD5
		// is upper-cased.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("appid",req.appId);
		map.put("noncestr",req.nonceStr);
		map.put("package",req.packageValue);
		map.put("partnerid",req.partnerId);
		map.put("prepayid",req.prepayId);
		map.put("timestamp",req.timeStamp);
		map.put("key", API_KEY);
		return MD5.digest(implode(map)).toUpperCase();
	}

	private String implode(Map<String, Object> map){
		StringBuilder sb = new StringBuilder();
		// Unlike the Alipay join, values are not quoted. The leading '&' is then dropped.
		for(String k : map.keySet())	sb.append("&").append(k).append("=").append(map.get(k));
		sb.deleteCharAt(0);
		return sb.toString();
	}

	/**
	 * 输出app签名的MD5
	 * @param context	上下文
	 * @param TAG {@link Log#d(String, String)}	参数
	 */
	public static void logAppSign(Context context, String TAG){
		String app_sign = null;
		// Scans every installed package for this app's own name and hashes its first signature. If
		// no match is found, the log shows 'null'.
		List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
		String this_app_package_name = context.getPackageName();
		for (PackageInfo app : apps)
			if (app.packageName.equals(this_app_package_name)){
				app_sign = MD5.digest(app.signatures[0].toByteArray());
				break;
			}
		Log.d(TAG, "wechat pay app sign '" + app_sign + "'");
	}
}
