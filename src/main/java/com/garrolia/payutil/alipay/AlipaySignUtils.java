/*
 * Signs order content with SHA1WithRSA: the base64 PKCS#8 text is decoded into an RSA private key,
 * the content's UTF-8 bytes are signed, and the signature is returned as base64.
 */
package com.garrolia.payutil.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名：SHA1WithRSA，私钥为base64的PKCS#8
 */
public class AlipaySignUtils {
	/**@throws Exception 私钥无效时，调用方按数据错误处理*/
	public static String sign(String content, String rsaPrivateKey) throws Exception {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaPrivateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP yields the signature as one line with no line breaks.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
