/*
 * Serialises a string map as one flat XML document, with one element per entry in the map's
 * iteration order and null values as empty elements.
 */
package cn.sybedor.android.kss.utils;

import java.util.Map;

public class XmlUtil {

	/** The request body of the xLive master: {@code <xLive><name>value</name>...</xLive>}. */
	public static String convert(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xLive>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append('<').append(e.getKey()).append('>');
			String v = e.getValue() == null ? "" : e.getValue();
			// & is escaped first so the entities added afterwards are not escaped again: "a<b&c"
			// becomes "a&lt;b&amp;c".
			sb.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</").append(e.getKey()).append('>');
		}
		return sb.append("</xLive>").toString();
	}
}
