// Stand-in for the Box SDK's OAuth data message (obfuscated name com.box.a.a.d): carries the token
// of a finished sign-in.
package com.box.a.a;

import com.box.a.b.t;

public final class d implements com.box.a.g.e {
	private final t token;

	public d(t token) {
		this.token = token;
	}

	/** The token. */
	public t b() {
		return token;
	}
}
