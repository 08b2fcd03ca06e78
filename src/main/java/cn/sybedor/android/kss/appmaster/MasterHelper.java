/*
 * Builds the JSON bodies of the master calls. The upload request lists each fixed-size block of
 * the content with its SHA-1, MD5 and length. The commit gathers the file meta and the per-block
 * commit metas an UploadResult collected. readBlock, digest and hex are chained once per block;
 * JSON errors surface as IOException on the request side and as RuntimeException on the commit
 * side.
 */
package cn.sybedor.android.kss.appmaster;

import cn.sybedor.android.kss.KssDef;
import cn.sybedor.android.kss.KssUpload.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON the master calls carry.
 */
public class MasterHelper {

	/**
	 * {"size": total, "blocks": [{"sha1": hex, "md5": hex, "size": n}, ...]} with one entry for each
	 * KssDef.BLOCKSIZE block of the stream.
	 */
	public static JSONObject genRequestUploadJson(InputStream in) throws IOException {
		try {
			JSONArray blocks = new JSONArray();
			// One buffer is reused for every block, so only its first n bytes may be hashed;
			// digest takes the length for that reason.
			byte[] buf = new byte[KssDef.BLOCKSIZE];
			long total = 0;
			int n;
			// readBlock returns a short count only at end of stream, so only the last block is
			// short: content of 2.5 BLOCKSIZE gives three entries, the last of half size, and an
			// empty stream gives no blocks and size 0.
			while ((n = readBlock(in, buf)) > 0) {
				JSONObject block = new JSONObject();
				block.put(KssDef.SHA1, hex(digest("SHA-1", buf, n)));
				block.put(KssDef.MD5, hex(digest("MD5", buf, n)));
				block.put(KssDef.SIZE, n);
				blocks.put(block);
				total += n;
			}
			JSONObject result = new JSONObject();
			result.put("size", total);
			result.put("blocks", blocks);
			return result;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public static JSONObject genRequestUploadJson(byte[] content) throws IOException {
		return genRequestUploadJson(new ByteArrayInputStream(content));
	}

	/** {"file_meta": ..., "commit_metas": [{"commit_meta": ...}, ...]} in block order. */
	public static JSONObject genCommitUploadJson(UploadResult result) {
		try {
			JSONArray metas = new JSONArray();
			// Entries follow UploadResult's block index, so the commit lists metas in the order
			// the blocks were added.
			for (int i = 0; i < result.getBlockCount(); i++)
				metas.put(new JSONObject().put(SybeDorMaster.URI_PARAMNAME_COMMIT_META_JSON, result.getBlockCommitMeta(i)));
			return new JSONObject().put(SybeDorMaster.URI_PARAMNAME_FILE_META, result.getFileMeta())
					.put(SybeDorMaster.URI_PARAMNAME_COMMIT_META_JSONS, metas);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Fills buf as far as the stream goes; the count read. */
	static int readBlock(InputStream in, byte[] buf) throws IOException {
		int len = 0, n;
		// read may return fewer bytes than asked, so the loop goes on until the buffer is full or
		// the stream ends.
		while (len < buf.length && (n = in.read(buf, len, buf.length - len)) != -1)
			len += n;
		return len;
	}

	static byte[] digest(String algorithm, byte[] data, int length) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data, 0, length);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString();
	}
}
