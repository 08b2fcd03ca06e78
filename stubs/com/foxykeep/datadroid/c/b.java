/* Stand-in for DataDroid's connection result (obfuscated as com.foxykeep.datadroid.c.b): the response
 * headers (names compared without case, plus the synthetic "Status Code") and the body bytes. */
package com.foxykeep.datadroid.c;

import java.util.List;
import java.util.Map;

public final class b {
	public final Map<String, List<String>> a;
	public final byte[] b;

	public b(Map<String, List<String>> headers, byte[] body) {
		this.a = headers;
		this.b = body;
	}
}
