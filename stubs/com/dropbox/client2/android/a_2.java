// Stand-in for the Dropbox SDK's Android session (obfuscated name com.dropbox.client2.android.a_2):
// holds the app key pair and, once linked, the access token pair.
package com.dropbox.client2.android;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;
import com.dropbox.client2.c.n;

public final class a_2 {
	private final l appKeys;
	private final n accessType;
	private k accessToken;

	public a_2(l appKeys, n accessType) {
		this.appKeys = appKeys;
		this.accessType = accessType;
	}

	/** The app key pair. */
	public l a() {
		return appKeys;
	}

	/** Links the session to an account. */
	public synchronized void a(k token) {
		accessToken = token;
	}

	/** The access token pair, null while unlinked. */
	public synchronized k b() {
		return accessToken;
	}
}
