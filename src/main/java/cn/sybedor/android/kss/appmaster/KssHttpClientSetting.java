/*
 * Lazily builds one process-wide HttpClient on the first call and returns that same instance to
 * every later caller. The method is synchronized so that two threads racing on the first call
 * cannot each build a client. The ThreadSafeClientConnManager lets the shared client serve several
 * threads at once, with at most 64 pooled connections in total and the per-route cap taken from
 * MaxConnPerRoute.
 */
package cn.sybedor.android.kss.appmaster;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient the master and transfer calls share: thread safe, 32 connections a route.
 */
public class KssHttpClientSetting {
	private static HttpClient client;

	public static synchronized HttpClient getStaticHttpClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnPerRoute());
			ConnManagerParams.setMaxTotalConnections(params, 64);
			// Connecting may take up to 30 s and a read may stall up to 60 s before
			// SocketTimeoutException; the transfer classes report that as NetTimeout once they
			// stop retrying.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		}
		return client;
	}
}
