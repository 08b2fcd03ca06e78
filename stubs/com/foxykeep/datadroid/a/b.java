/* Stand-in for DataDroid's custom request exception (the obfuscated fork the app was built against:
 * com.foxykeep.datadroid.a.b). An operation throws it to have RequestService.a(Request, b) build the
 * result and the listener's c() (custom error) called. */
package com.foxykeep.datadroid.a;

public class b extends Exception {
	private static final long serialVersionUID = 1L;

	public b() {
	}

	public b(String message) {
		super(message);
	}
}
