/*
 * A session whose access token pair can be set directly; a null key or secret is stored as empty
 * text.
 */
package cn.sybedor.client.session;

/** An OAuth 1.0 session. */
public class OauthSession extends Session {

	public OauthSession(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	public void setAuthToken(String token, String secret) {
		this.token = new Token(token == null ? "" : token, secret == null ? "" : secret);
	}
}
