/*
 * Client for the open API. Each public method turns its arguments into a sorted parameter map, and
 * call or thumbnail sends it through post. post adds the OAuth fields and signs with the session's
 * consumer and token; body then turns the status into an exception or the response stream. The
 * Session is the shared state: sign-in methods replace its token with what the server returns, and
 * file methods send its root. A session needs a consumer and a token before any file call; the
 * sign-in methods install an empty token first so their own request can be signed.
 */
package cn.sybedor.client;

import cn.sybedor.client.exception.SybedorAuthExpiredException;
import cn.sybedor.client.exception.SybedorIOException;
import cn.sybedor.client.exception.SybedorServerException;
import cn.sybedor.client.http.ProgressListener;
import cn.sybedor.client.model.SybedorFile;
import cn.sybedor.client.model.SybedorPublicLink;
import cn.sybedor.client.model.SybedorUser;
import cn.sybedor.client.session.Session;
import cn.sybedor.client.session.Token;
import cn.sybedor.client.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed calls of the Sybedor open API (sign-in and file operations). Each call is an OAuth 1.0 signed
 * form POST to http://<KSSSybedorAPI.OpenApiMaster.ServerUrlForOpenApi>/<method> answered with JSON; an error
 * answer carries {"msg": "..."} (the texts KPException knows). Transfers are done by the subclass KSSSybedorAPI.
 */
public abstract class SybedorAPI {
	/** Where the user opens a request token to authorise it; the token follows these 64 characters. */
	static final String AUTHORISE_URL = "https://www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";

	/**
	 * Shared with callers through getSession; sign-in methods write its token, and every call
	 * reads the consumer and token, while file calls also read root.
	 */
	protected Session session;

	public static SybedorAPI getInstance(Session session) {
		// Always the KSSSybedorAPI subclass, which supplies downloadFile and uploadFile.
		SybedorAPI api = new KSSSybedorAPI();
		api.session = session;
		return api;
	}

	public Session getSession() {
		return session;
	}

	/** Signs params (plus the oauth_* fields) with the session's consumer and token and posts them. */
	protected HttpURLConnection post(String method, TreeMap<String, String> params) throws SybedorIOException {
		String host = KSSSybedorAPI.OpenApiMaster.ServerUrlForOpenApi;
		// The caller's map is filled in place, so after the call it also holds the oauth fields
		// and the signature.
		params.put("oauth_consumer_key", session.consumer.key);
		params.put("oauth_token", session.token.key);
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_nonce", OauthUtility.generateNonce());
		// OAuth wants the timestamp in whole seconds since the epoch.
		params.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		params.put("oauth_version", "1.0");
		try {
			// The signature is computed before oauth_signature is added, over http and the same
			// host and path the request goes to, so any change to the URL below must be mirrored
			// in this call.
			params.put("oauth_signature", OauthUtility.generateSignature("POST", host, "/" + method, params,
					session.consumer, session.token, false));
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + "/" + method).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(OauthUtility.encodeParameters(params).getBytes("UTF-8"));
			os.close();
			// Reading the status sends the request and waits for the answer, so connection errors
			// surface here as SybedorIOException rather than in body.
			conn.getResponseCode();
			return conn;
		} catch (IOException e) {
			throw new SybedorIOException(e);
		} catch (Exception e) {
			// Algorithm and key errors from signing come out as RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/** The body of a 200 answer; any other status becomes the matching exception. */
	protected InputStream body(HttpURLConnection conn) throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		try {
			int code = conn.getResponseCode();
			if (code == 200)
				return conn.getInputStream();
			String msg = StringUtil.getStringFromJson("msg", StringUtil.getStringFromStream(conn.getErrorStream()));
			// 401 is the one status singled out, as SybedorAuthExpiredException; every other
			// non-200 status keeps its code in SybedorServerException.
			if (code == 401)
				throw new SybedorAuthExpiredException(msg);
			throw new SybedorServerException(code, msg);
		} catch (IOException e) {
			throw new SybedorIOException(e);
		}
	}

	protected JSONObject call(String method, String... keyValues) throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// keyValues are name, value pairs, and a null value drops its pair, so optional parameters
		// are sent only when given; an odd trailing name is ignored. call("delete", "root", r,
		// "path", p) posts {path=p, root=r}.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			if (keyValues[i + 1] != null)
				params.put(keyValues[i], keyValues[i + 1]);
		String text = StringUtil.getStringFromStream(body(post(method, params)));
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			// A 200 answer that is not JSON is reported as a server error with status 200.
			throw new SybedorServerException(200, "server error");
		}
	}

	private void takeToken(JSONObject o) throws SybedorServerException {
		try {
			// Replaces the whole session token, so later calls sign with the new key and secret.
			session.token = new Token(o.getString("oauth_token"), o.getString("oauth_token_secret"));
		} catch (JSONException e) {
			throw new SybedorServerException(200, "server error");
		}
	}

	private static SybedorFile file(JSONObject o) throws SybedorServerException {
		try {
			return new SybedorFile(o);
		} catch (JSONException e) {
			throw new SybedorServerException(200, "server error");
		}
	}

	// ---- sign-in ----

	/** xAuth: trades a user name and password for an access token, kept in the session. */
	public void xAccessToken(String user, String password) throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		// post reads session.token, so an empty token is installed first; the request then signs
		// with the consumer secret and an empty token secret.
		session.token = new Token("", "");
		takeToken(call("xAccessToken", "x_auth_username", user, "x_auth_password", password, "x_auth_mode",
				"client_auth"));
	}

	/** Gets a request token (kept in the session) and returns the URL that authorises it. */
	public String requestToken() throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		session.token = new Token("", "");
		takeToken(call("requestToken"));
		// The user opens this URL to authorise the token now in the session; accessToken must then
		// be called with that same session.
		return AUTHORISE_URL + session.token.key;
	}

	/** Trades the authorised request token of the session for an access token. */
	public void accessToken() throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		// Signs with the authorised request token still in the session, then swaps it for the
		// access token.
		takeToken(call("accessToken"));
	}

	/** @return {captcha image URL, the id register must send with the captcha text} */
	public String[] verificationURL() throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		JSONObject o = call("verificationURL");
		// Missing fields come back as empty strings rather than as an error.
		return new String[] { o.optString("url"), o.optString("ver_auth_id") };
	}

	/** Creates the account and signs it in (the access token is kept in the session). */
	public void register(String email, String password, String verCode, String verAuthId, String deviceId)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		session.token = new Token("", "");
		takeToken(call("register", "email", email, "password", password, "ver_code", verCode, "ver_auth_id",
				verAuthId, "device_id", deviceId));
	}

	// ---- files ----

	public SybedorUser accountInfo() throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		return new SybedorUser(call("accountInfo"));
	}

	public SybedorFile metadata(String path, Boolean recursive) throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		// A null recursive leaves list out entirely; otherwise it is sent as "true" or "false".
		return file(call("metadata", "root", session.root, "path", path, "list",
				recursive == null ? null : recursive.toString()));
	}

	public SybedorFile copyFromPath(String fromPath, String toPath) throws SybedorIOException,
			SybedorServerException, SybedorAuthExpiredException {
		return file(call("copy", "root", session.root, "from_path", fromPath, "to_path", toPath));
	}

	public SybedorFile createFolder(String path) throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		return file(call("createFolder", "root", session.root, "path", path));
	}

	public void delete(String path) throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		// The answer is discarded; only a non-200 status or a non-JSON body makes this throw.
		call("delete", "root", session.root, "path", path);
	}

	public void move(String fromPath, String toPath) throws SybedorIOException, SybedorServerException,
			SybedorAuthExpiredException {
		call("move", "root", session.root, "from_path", fromPath, "to_path", toPath);
	}

	public SybedorPublicLink shares(String path, String password, String type) throws SybedorIOException,
			SybedorServerException, SybedorAuthExpiredException {
		return new SybedorPublicLink(call("shares", "root", session.root, "path", path, "password", password,
				"type", type));
	}

	/** Writes a PNG of the image at path, fitted into width x height, to out. */
	public void thumbnail(int width, int height, String path, OutputStream out, ProgressListener listener)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("root", session.root);
		params.put("path", path);
		params.put("width", Integer.toString(width));
		params.put("height", Integer.toString(height));
		HttpURLConnection conn = post("thumbnail", params);
		InputStream in = body(conn);
		try {
			// getContentLength gives -1 when the server sends no length, and that value is passed
			// on as total.
			long total = conn.getContentLength(), count = 0, last = 0;
			if (listener != null)
				listener.started();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
				// Progress is throttled to one processing call per update interval; last starts at
				// 0, so the first chunk always reports.
				if (listener != null && System.currentTimeMillis() - last >= listener.getUpdateInterval()) {
					last = System.currentTimeMillis();
					// A false return stops reading: completed is not called, and out keeps the
					// bytes written so far.
					if (!listener.processing(count, total))
						return;
				}
			}
			if (listener != null)
				listener.completed();
		} catch (IOException e) {
			throw new SybedorIOException(e);
		} finally {
			try {
				// Only the response stream is closed here; out belongs to the caller.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** Fetches the remote file into file, replacing what it held (overwrite is the caller's flag). */
	public abstract void downloadFile(String path, File file, boolean overwrite, ProgressListener listener)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException;

	/** Stores file at the remote path, replacing what is there. */
	public abstract void uploadFile(String path, File file, ProgressListener listener) throws SybedorIOException,
			SybedorServerException, SybedorAuthExpiredException;
}
