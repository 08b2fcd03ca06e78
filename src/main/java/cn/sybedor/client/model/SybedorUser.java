/*
 * Reads the account id, name and byte figures from a server JSON object; a missing text field
 * becomes empty and a missing number becomes zero.
 */
package cn.sybedor.client.model;

import org.json.JSONObject;

/** The account info. */
public class SybedorUser {
	public String userId;
	public String userName;
	public long quotaTotal;
	public long quotaUsed;
	public long maxFileSize;

	public SybedorUser(JSONObject o) {
		userId = o.optString("user_id");
		userName = o.optString("user_name");
		quotaTotal = o.optLong("quota_total");
		quotaUsed = o.optLong("quota_used");
		maxFileSize = o.optLong("max_file_size");
	}
}
