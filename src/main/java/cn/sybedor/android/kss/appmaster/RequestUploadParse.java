/*
 * Holds the master's answer to an upload request: which storage nodes to send to, over which
 * protocol and with which secure key, plus, for every block, whether the server already has it and
 * the meta that addresses it. HttpClientUpload reads it after init accepts a result of OK.
 * getFileExistRequestInfo builds the short-cut answer for a file the server already holds, which
 * leaves the node and block lists empty.
 */
package cn.sybedor.android.kss.appmaster;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssUpload.RequestUploadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The master's answer to an upload request (the "kss" payload), JSON:
 * {"protocol": "http", "file_store_id": id, "file_meta": meta, "size": n, "secure_key": key,
 * "nodes": ["host:port/path", ...], "blocks": [{"exist": bool, "meta": blockMeta}, ...]}.
 */
public class RequestUploadParse implements RequestUploadInfo {
	private KssAPIResult result = KssAPIResult.Error;
	/**
	 * NeedUpload unless the object was built by getFileExistRequestInfo; parsing never changes it.
	 */
	private RequestUploadState state = RequestUploadState.NeedUpload;
	private String protocol = "http", fileStoreId, fileMeta, secureKey = "";
	private String[] nodes = new String[0];
	private boolean[] blockExists = new boolean[0];
	private String[] blockMetas = new String[0];
	private int fileSize;

	/** The answer when the server already has the file: nothing to send. */
	public static RequestUploadInfo getFileExistRequestInfo() {
		RequestUploadParse info = new RequestUploadParse();
		info.result = KssAPIResult.OK;
		info.state = RequestUploadState.FileExisted;
		return info;
	}

	/** @return false when the payload cannot be read */
	public boolean parseRequestUploadInfo(String payload) {
		try {
			JSONObject o = new JSONObject(payload);
			protocol = o.optString("protocol", "http");
			fileStoreId = o.optString("file_store_id");
			fileMeta = o.getString("file_meta");
			fileSize = o.optInt("size");
			secureKey = o.optString("secure_key");
			JSONArray a = o.getJSONArray("nodes");
			nodes = new String[a.length()];
			for (int i = 0; i < nodes.length; i++)
				nodes[i] = a.getString(i);
			a = o.getJSONArray("blocks");
			blockExists = new boolean[a.length()];
			blockMetas = new String[a.length()];
			for (int i = 0; i < blockMetas.length; i++) {
				// exist defaults to false, so a block without the flag is uploaded; meta is
				// required, and its absence fails the parse.
				blockExists[i] = a.getJSONObject(i).optBoolean("exist");
				blockMetas[i] = a.getJSONObject(i).getString("meta");
			}
			// A well-formed answer with no nodes still counts as Error, since HttpClientUpload
			// picks a node by index modulo the node count, which would divide by zero.
			result = nodes.length > 0 ? KssAPIResult.OK : KssAPIResult.Error;
			return result == KssAPIResult.OK;
		} catch (Exception e) {
			e.printStackTrace();
			result = KssAPIResult.Error;
			return false;
		}
	}

	public KssAPIResult getResult() {
		return result;
	}

	public RequestUploadState getRequestUploadState() {
		return state;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getFileStoreID() {
		return fileStoreId;
	}

	public String getFileMeta() {
		return fileMeta;
	}

	public int getNodeIPCount() {
		return nodes.length;
	}

	public String getNodeIP(int position) {
		return nodes[position];
	}

	public int getBlockCount() {
		return blockMetas.length;
	}

	public boolean getBlockIsExist(int position) {
		return blockExists[position];
	}

	public String getBlockMeta(int position) {
		return blockMetas[position];
	}

	public byte[] getSecureKey() {
		// Encodes with the platform default charset; HttpClientUpload turns the bytes back with
		// new String, which uses the same charset.
		return secureKey.getBytes();
	}

	public int getFileSize() {
		return fileSize;
	}
}
