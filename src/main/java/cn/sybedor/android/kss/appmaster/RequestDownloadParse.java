/*
 * Parses the master's download answer into per-block descriptors that HttpClientDownload walks in
 * order. Each block keeps its index, expected size, raw SHA-1 bytes and the list of alternative
 * URLs it may be fetched from. Until a parse succeeds the object reports Error with no blocks; a
 * failed parse sets Error again and returns false.
 */
package cn.sybedor.android.kss.appmaster;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDownload.BlockDownloadInfo;
import cn.sybedor.android.kss.KssDownload.RequestDownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The master's answer to a download request (the "kss" payload), JSON:
 * {"size": n, "secure_key": key, "blocks": [{"index": i, "sha1": hex, "size": n, "urls": [fullUrl, ...]}, ...]}.
 */
public class RequestDownloadParse implements RequestDownloadInfo {
	private KssAPIResult result = KssAPIResult.Error;
	private BlockInfo[] blocks = new BlockInfo[0];
	private String secureKey;
	private int fileSize;

	static final class BlockInfo implements BlockDownloadInfo {
		int index, size;
		byte[] sha1;
		String[] urls;

		public int getBlockIndex() {
			return index;
		}

		public byte[] getBlockSHA1() {
			return sha1;
		}

		public String getBlockDownload_FullURL(int position) {
			return urls[position];
		}

		public int getDownloadURLCount() {
			return urls.length;
		}

		public int getBlockSize() {
			return size;
		}
	}

	/** @return false when the payload cannot be read */
	public boolean parseRequestDownloadInfo(String payload) {
		try {
			JSONObject o = new JSONObject(payload);
			fileSize = o.getInt("size");
			secureKey = o.optString("secure_key");
			JSONArray a = o.getJSONArray("blocks");
			blocks = new BlockInfo[a.length()];
			for (int i = 0; i < blocks.length; i++) {
				JSONObject b = a.getJSONObject(i);
				BlockInfo info = new BlockInfo();
				// index falls back to the block's position in the array when the field is absent.
				info.index = b.optInt("index", i);
				info.size = b.getInt("size");
				String hex = b.getString("sha1");
				// Decodes the hex digest two characters per byte, so "0aff" becomes {10, -1}; a
				// trailing odd character is dropped, and a non-hex pair throws and fails the whole
				// parse.
				info.sha1 = new byte[hex.length() / 2];
				for (int j = 0; j < info.sha1.length; j++)
					info.sha1[j] = (byte) Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
				JSONArray urls = b.getJSONArray("urls");
				info.urls = new String[urls.length()];
				for (int j = 0; j < info.urls.length; j++)
					info.urls[j] = urls.getString(j);
				blocks[i] = info;
			}
			result = KssAPIResult.OK;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			result = KssAPIResult.Error;
			return false;
		}
	}

	public KssAPIResult getResult() {
		return result;
	}

	public BlockDownloadInfo getBlockInfos(int position) {
		return blocks[position];
	}

	public int getBlockCount() {
		return blocks.length;
	}

	public String getSecureKey() {
		return secureKey;
	}

	public int getFileSize() {
		return fileSize;
	}
}
