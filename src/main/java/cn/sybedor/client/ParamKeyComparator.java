/*
 * Orders keys by String.compareTo, the order a TreeMap uses with no comparator.
 */
package cn.sybedor.client;

import java.util.Comparator;

/** The key order of a signed parameter map. */
public class ParamKeyComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
