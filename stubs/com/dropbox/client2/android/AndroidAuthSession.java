// Stand-in for the Dropbox SDK's Android session (com.dropbox.client2.android.AndroidAuthSession):
// holds the app key pair and, once linked, the access token pair.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public final class AndroidAuthSession {
	private final AppKeyPair appKeys;
	private final Session.AccessType accessType;
	private AccessTokenPair accessToken;

	public AndroidAuthSession(AppKeyPair appKeys, Session.AccessType accessType) {
		this.appKeys = appKeys;
		this.accessType = accessType;
	}

	public AppKeyPair getAppKeyPair() {
		return appKeys;
	}

	/** Links the session to an account. */
	public synchronized void setAccessTokenPair(AccessTokenPair token) {
		// Only this call links the session here; the SDK's startAuthentication and
		// finishAuthentication sign-in flow is absent.
		accessToken = token;
	}

	/** The access token pair, null while unlinked. */
	public synchronized AccessTokenPair getAccessTokenPair() {
		return accessToken;
	}
}
