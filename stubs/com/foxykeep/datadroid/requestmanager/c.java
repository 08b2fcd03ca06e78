/* Stand-in for DataDroid's request listener (obfuscated as com.foxykeep.datadroid.requestmanager.c).
 * All calls arrive on the main thread. */
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;

public interface c {
	/** The request finished; data is the Bundle the operation returned (may be null). */
	void a(Request request, Bundle data);

	/** A connection error (the server could not be reached). */
	void a();

	/** A data error (the operation failed or threw). */
	void b();

	/** A custom error (the operation threw com.foxykeep.datadroid.a.b). */
	void c();
}
