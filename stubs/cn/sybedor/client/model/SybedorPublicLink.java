// Replaces part of the missing cn.sybedor.client library: a public share link.
package cn.sybedor.client.model;

import org.json.JSONObject;

public class SybedorPublicLink {
	public String url;
	public String accessCode;

	public SybedorPublicLink(JSONObject o) {
		url = o.optString("url");
		accessCode = o.optString("access_code");
	}
}
