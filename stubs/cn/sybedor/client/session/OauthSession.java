// Replaces part of the missing cn.sybedor.client library: an OAuth 1.0 session.
package cn.sybedor.client.session;

public class OauthSession extends Session {

	public OauthSession(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	public void setAuthToken(String token, String secret) {
		this.token = new Token(token == null ? "" : token, secret == null ? "" : secret);
	}
}
