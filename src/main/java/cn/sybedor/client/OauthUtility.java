/*
 * Signs OAuth 1.0 requests. generateSignature builds the base string from the method, the URL and
 * the form parameters, encoded with encode and encodeParameters, then keys HMAC-SHA1 with the two
 * secrets. SybedorAPI.post calls it and sends the same parameter string as the form body.
 */
package cn.sybedor.client;

import cn.sybedor.client.session.Token;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/** OAuth 1.0 HMAC-SHA1 signing and form encoding. */
public class OauthUtility {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateNonce() {
		// The mask keeps the random part non-negative, and the nanoTime suffix adds a time
		// component.
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	/** RFC 3986 percent-encoding as OAuth wants it. */
	public static String encode(String s) {
		try {
			// URLEncoder does form encoding, so its plus for a space, its raw asterisk and its
			// encoded tilde are rewritten: "a b*~" becomes "a%20b%2A~". A null string encodes as
			// empty.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** k=v&k=v in the map's order, keys and values encoded. */
	public static String encodeParameters(TreeMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Base64 HMAC-SHA1 of "METHOD&enc(scheme://host+path)&enc(params)" with the key
	 * "enc(consumer secret)&enc(token secret)". params must not hold oauth_signature; https picks the scheme.
	 */
	public static String generateSignature(String method, String host, String path, TreeMap<String, String> params,
			Token consumer, Token token, boolean https) throws NoSuchAlgorithmException, InvalidKeyException {
		// Works on a copy, so the caller's map keeps any oauth_signature it holds. For method
		// post, host h, path /m and params {a=1}, the base string is
		// "POST&http%3A%2F%2Fh%2Fm&a%3D1".
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		sorted.remove("oauth_signature");
		String base = method.toUpperCase() + "&" + encode((https ? "https://" : "http://") + host + path) + "&"
				+ encode(encodeParameters(sorted));
		// A null token signs with an empty token secret, so the key is the encoded consumer secret
		// followed by &.
		String key = encode(consumer.secret) + "&" + encode(token == null ? "" : token.secret);
		Mac mac = Mac.getInstance("HmacSHA1");
		try {
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// NO_WRAP keeps the Base64 on one line so it can go into a form value.
			return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
