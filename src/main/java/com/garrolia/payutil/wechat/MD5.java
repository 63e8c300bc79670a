/*
 * Computes MD5 digests as lower-case hex; the String form hashes the text's UTF-8 bytes.
 */
package com.garrolia.payutil.wechat;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5; the pay sign upper-cases it itself.
 */
public class MD5 {

    public static String digest(String text) {
        return digest(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String digest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff and formatting with %02x gives exactly two digits per byte, so
                // a byte of 10 prints as 0a and the 16 digest bytes become 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required JDK algorithm, so this is rethrown unchecked instead of being
            // declared.
            throw new IllegalStateException(e);
        }
    }
}
