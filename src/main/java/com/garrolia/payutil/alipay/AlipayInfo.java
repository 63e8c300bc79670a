/*
 * Holds one Alipay order and serialises it into a signed request string. Fields go into an
 * insertion-ordered map and are joined as key="value" pairs separated by &. That unsigned string
 * is RSA-signed, and then the URL-encoded sign and sign_type are appended for the final string.
 * The no-argument toString returns only Object's default text; the package-private overload
 * produces the request.
 */
package com.garrolia.payutil.alipay;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlipayInfo {
	/**合作者id、卖家id*/		String partner, seller_id;
	public String
		subject, body, total_fee,
		/**交易号，站内唯一*/	out_trade_no,
		/**未付款交易的超时时间*/					it_b_pay = "30m",//30分钟
		/**支付结果回调*/						return_url = "m.alipay.com", notify_url;
	/**接口名称*/	final String service = "mobile.securitypay.pay",
		/**支付类型*/	payment_type = "1",
		/**参数编码字符集*/	_input_charset = "utf-8",
		/**付款方式*/							paymethod 	= "expressGateway";


	@Override @Deprecated public String toString() {
		return super.toString();
	}

	/**@param bankCard 是否保留paymethod=expressGateway，否则不传paymethod*/
	String toString(String partner, String seller_id, boolean bankCard, String RSA_PRIVATE) throws Exception {
		this.partner = partner;
		this.seller_id = seller_id;

		//装配参数
		Map<String, Object> map = loadData();

		// paymethod is removed before signing, so the signature covers exactly the fields that are
		// sent.
		if(!bankCard)	map.remove("paymethod");

		//拼接待签名内容
		String content = implode(map);

		//插入签名
		String sign = URLEncoder.encode(AlipaySignUtils.sign(content, RSA_PRIVATE), "UTF-8");
		// sign and sign_type are added after the content was signed, so they are not part of the
		// signed text.
		map.put("sign", sign);
		map.put("sign_type", "RSA");//指定签名方式

		return implode(map);//返回给支付宝的数据
	}
	
	private Map<String, Object> loadData(){
		// LinkedHashMap keeps insertion order, so the signed string and the sent string list the
		// parameters in the same fixed order.
		Map<String, Object>	map = new LinkedHashMap<>();
		map.put("partner", 		partner);
		map.put("seller_id", 	seller_id);
		map.put("out_trade_no",out_trade_no);
		map.put("subject", 		subject);
		map.put("body", 		body);
		map.put("total_fee", 	total_fee);
		map.put("notify_url", 	notify_url);
		map.put("service",		service);
		map.put("payment_type",payment_type);
		map.put("_input_charset",_input_charset);
		map.put("it_b_pay",		it_b_pay);
		map.put("return_url",	return_url);
		map.put("paymethod", 	paymethod);
		return map;
	}
	private String implode(Map<String, Object> map){
		StringBuilder sb = new StringBuilder();
		// Each value is quoted, so partner "p" and subject "s" give &partner="p"&subject="s". A
		// null field prints as "null".
		for(String k : map.keySet())	sb.append("&").append(k).append("=").append("\"").append(map.get(k)).append("\"");
		// Drops the leading '&'. The map here is never empty, so index 0 always exists.
		sb.deleteCharAt(0);
		return sb.toString();
	}
}
