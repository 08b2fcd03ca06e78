// Stand-in for the Box SDK's OAuth token (obfuscated name com.box.a.b.t).
package com.box.a.b;

public final class t {
	private final String accessToken;
	private final String refreshToken;

	public t(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	/** The access token. */
	public String a() {
		return accessToken;
	}

	/** The refresh token. */
	public String b() {
		return refreshToken;
	}
}
