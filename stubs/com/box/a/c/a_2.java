// Stand-in for the Box SDK's OAuth events (obfuscated name com.box.a.c.a_2).
package com.box.a.c;

public enum a_2 implements com.box.a.g.c {
	/** A sign-in produced a token. */
	OAUTH_CREATED
}
