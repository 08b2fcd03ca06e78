/*
 * Plain mutable holder for an access token and its secret; Util.broadcastAuth sends both fields to
 * the app.
 */
package cn.sybedor.android.sdk.bean;

/**
 * An access token and its secret.
 */
public class KPAuth {
	private String token;
	private String secret;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
