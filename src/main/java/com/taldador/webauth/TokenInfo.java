/*
 * Plain holder for the login result. Every field starts null, and the expiry is kept as the raw
 * string from the response. The class has no setter for the session secret, so its getter returns
 * null on any instance.
 */
package com.taldador.webauth;

/**
 * token信息
 */
public final class TokenInfo {
	private String accessToken = null;
	private String sessionKey = null;
	private String expiresIn = null;
	private String sessionSecret = null;
	
	public final String getAccessToken() {
		return this.accessToken;
	}
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public final String getSessionKey() {
		return this.sessionKey;
	}
	public final void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public final String getExpiresIn() {
		return this.expiresIn;
	}
	public final void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
	public final String getSessionSecret() {
		return this.sessionSecret;
	}
}
