/*
 * Computes a raw HMAC-SHA1 over the UTF-8 bytes of data and key; every failure, null arguments
 * included, comes out as a RuntimeException.
 */
package cn.sybedor.android.sdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 {

	/** The raw HMAC-SHA1 of data (UTF-8) under key. */
	public static byte[] getHmacSHA1(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return mac.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
