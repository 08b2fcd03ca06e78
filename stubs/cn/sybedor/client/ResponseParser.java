// Replaces part of the missing cn.sybedor.client library: the key order of a signed parameter map.
package cn.sybedor.client;

import java.util.Comparator;

public class ResponseParser implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
