/* Replacement for the session-key service of the web sign-in helper (com.taldador.webauth): Attachment
 * asks it for the session key of the access token the sign-in page gave (the address is the setting
 * webauth.sessionKeyUrl, Attachment.sessionKeyUrl). A small HTTP server on 127.0.0.1 that keeps the keys
 * it issued in memory:
 *   GET <url>?access_token=t   200 {"session_key":"<key>"}: a new random key for a token it has not seen,
 *                              the same key again for one it has; 400 {"error":"missing access_token"}
 *                              when the token is missing or empty
 * Start: SessionKeyServer.start(port) (port 0 = any free port), then getUrl() is the address to set. */
package com.taldador.webauth.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionKeyServer {
	private final HttpServer server;
	private final Map<String, String> keys = new ConcurrentHashMap<String, String>();

	private SessionKeyServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::answer);
	}

	public static SessionKeyServer start(int port) throws IOException {
		SessionKeyServer s = new SessionKeyServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to give the setting webauth.sessionKeyUrl. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sessionkey";
	}

	private void answer(HttpExchange ex) throws IOException {
		String token = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("access_token="))
				token = URLDecoder.decode(pair.substring(13), "UTF-8");
		boolean missing = token == null || token.isEmpty();
		String body = missing ? "{\"error\":\"missing access_token\"}"
				: "{\"session_key\":\"" + keys.computeIfAbsent(token, t -> UUID.randomUUID().toString()) + "\"}";
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(missing ? 400 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
