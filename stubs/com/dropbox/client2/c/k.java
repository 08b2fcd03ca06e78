// Stand-in for the Dropbox SDK's access token pair (obfuscated name com.dropbox.client2.c.k).
package com.dropbox.client2.c;

public final class k {
	public final String a;
	public final String b;

	public k(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
