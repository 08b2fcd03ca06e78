/*
 * Builds a file or folder entry from a server JSON object; any field that is absent becomes empty
 * text or zero.
 */
package cn.sybedor.client.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A file or folder as the server describes it. */
public class SybedorFile {
	public String path;
	public String name;
	/** "folder" or "file". */
	public String type;
	public long size;
	public String modifyTime;
	/** The children of a folder (empty when not listed); null for a file. */
	public List files;

	public SybedorFile(JSONObject o) throws JSONException {
		path = o.optString("path");
		name = o.optString("name");
		type = o.optString("type");
		size = o.optLong("size");
		modifyTime = o.optString("modify_time");
		// Only folders get a children list, and it is filled recursively from the "files" array. A
		// folder without that array keeps an empty list, and a file keeps null.
		if ("folder".equals(type)) {
			files = new ArrayList<SybedorFile>();
			JSONArray a = o.optJSONArray("files");
			// The null check is part of the loop condition, so a missing array ends the loop at
			// once. A non-object element throws JSONException, which the constructor passes on.
			for (int i = 0; a != null && i < a.length(); i++)
				files.add(new SybedorFile(a.getJSONObject(i)));
		}
	}
}
