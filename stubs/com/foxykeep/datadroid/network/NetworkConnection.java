/* Stand-in for DataDroid's NetworkConnection, built on HttpURLConnection. GET by default; form parameters
 * go into the query (GET) or a form body (POST/PUT); a raw body is sent as is. execute() returns the
 * headers (names compared without case, plus the synthetic "Status Code") and the body, also for HTTP
 * error statuses. It declares no checked exceptions: when the server cannot be reached it throws an
 * unchecked exception whose cause is the IOException. */
package com.foxykeep.datadroid.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class NetworkConnection {
	/** The HTTP method. */
	public enum Method {
		GET, POST, PUT
	}

	/** The response headers (names compared without case, plus the synthetic "Status Code") and the body bytes. */
	public static final class ConnectionResult {
		public final Map<String, List<String>> headerMap;
		public final byte[] body;

		public ConnectionResult(Map<String, List<String>> headerMap, byte[] body) {
			this.headerMap = headerMap;
			this.body = body;
		}
	}

	private final String url;
	private Method method = Method.GET;
	private HashMap<String, String> params;
	private HashMap<String, String> headers;
	private byte[] body;

	public NetworkConnection(Context context, String url) {
		this.url = url;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	/** Form parameters. */
	public void setParameters(HashMap<String, String> params) {
		this.params = params;
	}

	/** Extra request headers. */
	public void setHeaderList(HashMap<String, String> headers) {
		this.headers = headers;
	}

	/** Upload mode: the request is sent with PUT. */
	public void setUploadMode() {
		this.method = Method.PUT;
	}

	/** Raw request body (sent instead of form parameters; a GET with a body becomes a POST). */
	public void setBody(byte[] body) {
		this.body = body;
	}

	private String form() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Executes the request. */
	public ConnectionResult execute() {
		HttpURLConnection conn = null;
		try {
			String target = url;
			byte[] out = body;
			Method m = method;
			if (params != null && !params.isEmpty()) {
				if (m == Method.GET)
					target += (target.indexOf('?') < 0 ? "?" : "&") + form();
				else if (out == null)
					out = form().getBytes("UTF-8");
			}
			if (out != null && m == Method.GET)
				m = Method.POST;
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestMethod(m.name());
			if (headers != null)
				for (Map.Entry<String, String> e : headers.entrySet())
					conn.setRequestProperty(e.getKey(), e.getValue());
			if (out != null) {
				conn.setDoOutput(true);
				if (conn.getRequestProperty("Content-Type") == null)
					conn.setRequestProperty("Content-Type", body != null ? "application/octet-stream"
							: "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				try {
					os.write(out);
				} finally {
					os.close();
				}
			}
			int status = conn.getResponseCode();
			Map<String, List<String>> result = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet())
				if (e.getKey() != null)
					result.put(e.getKey(), new ArrayList<String>(e.getValue()));
			result.put("Status Code", Collections.singletonList(String.valueOf(status)));
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						data.write(buf, 0, n);
				} finally {
					in.close();
				}
			}
			return new ConnectionResult(result, data.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException("connection to " + url + " failed: " + e, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
