/*
 * Reads a share link's URL and access code from JSON; a missing field becomes empty text.
 */
package cn.sybedor.client.model;

import org.json.JSONObject;

/** A public share link. */
public class SybedorPublicLink {
	public String url;
	public String accessCode;

	public SybedorPublicLink(JSONObject o) {
		url = o.optString("url");
		accessCode = o.optString("access_code");
	}
}
