/*
 * Helpers that turn a stream into UTF-8 text and pull one string out of JSON text; both give null
 * instead of throwing.
 */
package cn.sybedor.client.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/** Text helpers. */
public class StringUtil {

	/** Reads the whole stream as UTF-8 and closes it; null or an unreadable stream gives null. */
	public static String getStringFromStream(InputStream in) {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			// The bytes are decoded once at the end, so a multibyte character split across two
			// 4096-byte reads still comes out whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** key may be a dotted path ("xLive.token"); a missing key or bad JSON gives null. */
	public static String getStringFromJson(String key, String json) {
		try {
			JSONObject o = new JSONObject(json);
			// For example, "xLive.token" splits into "xLive" and "token": the loop steps into the
			// object "xLive", then "token" is read from it. A step that is missing or not an
			// object throws, which gives null.
			String[] parts = key.split("\\.");
			for (int i = 0; i < parts.length - 1; i++)
				o = o.getJSONObject(parts[i]);
			return o.has(parts[parts.length - 1]) ? o.getString(parts[parts.length - 1]) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
