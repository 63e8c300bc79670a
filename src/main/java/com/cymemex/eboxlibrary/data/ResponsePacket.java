/*
 * Server response wrapper whose error_code classifies the outcome: zero is success, below -20000
 * is a floating tip rather than an error, and -10010 or 995 mean the login is missing or expired.
 */
package com.cymemex.eboxlibrary.data;

import android.text.TextUtils;

/**<p>
 * error_code: 0：成功<br>
 * error_code < -20000：浮动提示信息，message由服务器生成，不算是“错误”<br>
 * <p>
 * { error_code:0,message:"\u6210\u529f"}<br>
 * 
 * @param <Data>
 *            内容数据
 */
public class ResponsePacket<Data> extends Packet<Data> {
	/**
	 * Being transient, it is skipped by Gson and by Java serialization.
	 */
	public transient String rawResponse;
	public int error_code;
	//不要再直接访问了，这只韵藏的成员
	private String message;

	public String getMessage() {
		// A null or empty message falls back to a generic text that includes error_code.
		if (!TextUtils.isEmpty(message))
			return message;
		return "未知错误(" + error_code + ")，请联系客服人员";
	}
	
	public boolean isSuccess() {
	    return error_code == 0;
	}
	
	/**错误码小于-20000时为"float tips"，输出时不能以正常的error来处理(它更像提示而不像错误)*/
	public boolean isFloatTip() {
	    return error_code < -20000;
	}
	
	/**
	 * 用户应该登录但并未登录或登录过期
	 * -10010: 用户未登录
		995  : 未获取到登录凭证
	 */
	public boolean isLoginExpired() {
	    return error_code == -10010 || error_code == 995 ;
	}

	public void setMessage(String msg) {
		message=msg;
	}
}
