// Stand-in for the Box SDK's OAuth token (com.box.boxjavalibv2.dao.BoxOAuthToken).
package com.box.boxjavalibv2.dao;

/**
 * Holds an access token and a refresh token, both fixed at construction.
 */
public final class BoxOAuthToken {
	private final String accessToken;
	private final String refreshToken;

	public BoxOAuthToken(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
