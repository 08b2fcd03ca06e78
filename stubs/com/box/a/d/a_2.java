// Stand-in for the Box SDK's fatal auth failure (obfuscated name com.box.a.d.a_2).
package com.box.a.d;

public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
