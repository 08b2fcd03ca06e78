/*
 * Exchanges an access token for a session key with one HTTP GET, using a single client that is
 * built on first use and shared by all instances. The token is URL-encoded and appended as a query
 * parameter. A non-200 status, any exception or a missing field all yield null, so callers see
 * either a key or null.
 */
package com.taldador.webauth;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyStore;

/**
 * 用访问令牌向开放平台换取session key。在工作线程中调用；连接取自共享的连接池。
 */
final class Attachment {
	/**
	 * 换取session key的地址，access_token作为参数附加在后面；返回JSON中的session_key。
	 * The system property webauth.sessionKeyUrl replaces the default address.
	 */
	public static String sessionKeyUrl = System.getProperty("webauth.sessionKeyUrl",
			"http://openapi.example/getSessionKey");
	/**
	 * Built once by getHttpClient and reused afterwards; it is read and written only under that
	 * method's class lock.
	 */
	private static HttpClient httpClient = null;
	private final String accessToken;
	
	Attachment(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls build only one client and every caller
	 * gets the same instance.
	 */
	private static synchronized HttpClient getHttpClient() throws Exception {
		// This branch runs once. Connect and read timeouts are both 20 seconds, and http and https
		// are registered on ports 80 and 443.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnPerRoute());
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new SystemTrustSocketFactory(trustStore), 443));
			httpClient = new DefaultHttpClient(new PooledConnManager(params, registry), params);
		}
		return httpClient;
	}
	
	/**
	 * 请求session key
	 * @return session key，失败时为null
	 */
	final String requestSessionKey() {
		try {
			String url = sessionKeyUrl + (sessionKeyUrl.indexOf('?') < 0 ? "?" : "&")
					+ "access_token=" + URLEncoder.encode(accessToken, "UTF-8");
			HttpResponse response = getHttpClient().execute(new HttpGet(url));
			// The body is read before the status check, so the response entity is consumed even
			// when the status is not 200.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			// A body without session_key gives null rather than empty text; a body that is not
			// JSON throws and also ends in null.
			return new JSONObject(body).optString("session_key", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
