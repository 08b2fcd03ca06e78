// Stand-in for the Dropbox SDK's app key pair (com.dropbox.client2.session.AppKeyPair).
package com.dropbox.client2.session;

public final class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
