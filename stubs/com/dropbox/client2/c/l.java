// Stand-in for the Dropbox SDK's app key pair (obfuscated name com.dropbox.client2.c.l).
package com.dropbox.client2.c;

public final class l {
	public final String a;
	public final String b;

	public l(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
