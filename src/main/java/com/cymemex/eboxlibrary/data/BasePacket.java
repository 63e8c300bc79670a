/*
 * Builds the signing fields for a request: a timestamp in whole seconds, an eight-character random
 * string drawn with SecureRandom from 62 letters and digits, and an MD5 of both plus a shared key.
 * initSend sets all three; initRandStr sets only timestamp and rand_str, so sign needs a separate
 * generateSignString call.
 */
package com.cymemex.eboxlibrary.data;

import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.util.MD5;

import java.security.SecureRandom;

public class BasePacket {
	private static final char[] RAND_STR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
	private static final int RAND_STR_LENGTH = RAND_STR.length;
	private static final SecureRandom RANDOM = new SecureRandom();

	protected long timestamp;
	protected String sign;
	protected String rand_str;

	protected void initSend() {
		timestamp = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(RAND_STR[RANDOM.nextInt(RAND_STR_LENGTH)]);
		}
		rand_str = sb.toString();
		sign = generateSignString();
	}

	protected String generateSignString() {
		return MD5.ecode(rand_str + timestamp + CommonBase.SIGN_KEY);
	}

	protected void initRandStr() {
		timestamp = System.currentTimeMillis() / 1000;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(RAND_STR[RANDOM.nextInt(RAND_STR_LENGTH)]);
		}
		rand_str = sb.toString();
	}
}
