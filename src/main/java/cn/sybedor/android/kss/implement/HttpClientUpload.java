/*
 * Uploads a file to storage nodes block by block, as the master's RequestUploadInfo directs, and
 * collects one commit meta per block, in block order, into an UploadResult for the later commit
 * call. upload reads the stream one BLOCKSIZE block at a time, skips blocks the server already has
 * while still counting them as progress, and passes the rest to sendBlock. terminal may be called
 * from another thread to stop the loop and abort the request in flight. getCommitInfo holds a
 * result only after an upload returned OK.
 */
package cn.sybedor.android.kss.implement;

import cn.sybedor.android.kss.KssDef;
import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDef.NetState;
import cn.sybedor.android.kss.KssDef.OnUpDownload;
import cn.sybedor.android.kss.KssUpload;
import cn.sybedor.android.kss.utils.KssUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Sends the blocks the master asked for to the storage nodes, chunk by chunk:
 * POST protocol://node/upload_block_chunk?block_meta=..&ctx=offset&secure_key=.. with the bytes as body,
 * answered by {"ctx": next offset} and, once the block is whole, {"commit_meta": ...}. A failed chunk is
 * sent again (to the next node) while OnTransFail allows it, from the offset the node reports.
 */
public class HttpClientUpload implements KssUpload {
	private final HttpClient client;
	private final UploadProgress progress = new UploadProgress();
	private RequestUploadInfo info;
	private OnUpDownload listener;
	private int chunkSize = KssDef.CHUNKSIZE_MIN;
	private UploadResultImpl result;
	private volatile HttpPost current;
	private volatile boolean stopped;

	public HttpClientUpload(HttpClient client, UploadTransControl control) {
		this.client = client;
	}

	public boolean init(RequestUploadInfo requestResult, OnUpDownload onAction, NetState netState) {
		if (requestResult == null || requestResult.getResult() != KssAPIResult.OK)
			return false;
		info = requestResult;
		listener = onAction;
		// The chunk size grows with the network: 16 times CHUNKSIZE_MIN on Wifi, 4 times on MN3G,
		// and CHUNKSIZE_MIN otherwise.
		chunkSize = KssDef.CHUNKSIZE_MIN << (netState == NetState.Wifi ? 4 : netState == NetState.MN3G ? 2 : 0);
		progress.setUploadInfo(requestResult, onAction);
		return true;
	}

	public KssAPIResult upload(byte[] bytes) throws IOException {
		return upload(new ByteArrayInputStream(bytes));
	}

	public KssAPIResult upload(InputStream inStream) throws IOException {
		if (info == null)
			return KssAPIResult.Error;
		UploadResultImpl done = new UploadResultImpl();
		done.setFileMeta(info.getFileMeta());
		if (info.getRequestUploadState() != RequestUploadInfo.RequestUploadState.FileExisted) {
			byte[] block = new byte[KssDef.BLOCKSIZE];
			for (int i = 0; i < info.getBlockCount(); i++) {
				int size = 0, n;
				// The block is read even when the server already has it, so the stream stays
				// aligned with the block index.
				while (size < block.length && (n = inStream.read(block, size, block.length - size)) != -1)
					size += n;
				if (info.getBlockIsExist(i)) {
					// Existing and sent blocks both append here in index order, which is the order
					// genCommitUploadJson writes them in.
					done.addBlockCommitMeta(info.getBlockMeta(i));
					if (!goOn(size))
						return KssAPIResult.Cancel;
					continue;
				}
				KssAPIResult r = sendBlock(info.getBlockMeta(i), block, size, done);
				if (r != KssAPIResult.OK)
					return r;
			}
		}
		result = done;
		return KssAPIResult.OK;
	}

	/** Counts sent bytes; false when the listener asks to stop (its true means go on). */
	private boolean goOn(int size) {
		// Returns false once stopped; otherwise it goes on when addTransferred returns true, when
		// there is no listener, or for a size of zero or less.
		return !stopped && (progress.addTransferred(size) || listener == null || size <= 0);
	}

	private KssAPIResult sendBlock(String meta, byte[] block, int size, UploadResultImpl done) {
		int ctx = 0, fails = 0, node = 0;
		while (true) {
			if (stopped)
				return KssAPIResult.Cancel;
			// ctx is the offset the node reports having; each round sends up to chunkSize bytes
			// from there, so a 10000-byte block with 4096-byte chunks goes out as 4096, 4096 and
			// 1808 bytes if the node advances ctx by each chunk.
			int len = Math.min(chunkSize, size - ctx);
			try {
				String url = info.getProtocol() + "://" + info.getNodeIP(node % info.getNodeIPCount()) + "/"
						+ KssDef.FuncName_Upload + "?block_meta=" + URLEncoder.encode(meta, "UTF-8") + "&ctx=" + ctx
						+ "&secure_key=" + URLEncoder.encode(new String(info.getSecureKey()), "UTF-8");
				HttpPost post = new HttpPost(url);
				current = post;
				post.setEntity(new ByteArrayEntity(Arrays.copyOfRange(block, ctx, ctx + len)));
				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				JSONObject answer = new JSONObject(KssUtility.getResponseStringBody(response));
				if (status != 200) {
					// A refusing node may report how far it got; the retry resumes from that
					// offset, or from 0 if the node says nothing.
					ctx = answer.optInt("ctx", 0);
					throw new IOException("upload_block_chunk: " + status + " " + answer.optString("msg"));
				}
				ctx = answer.getInt("ctx");
				if (!goOn(len))
					return KssAPIResult.Cancel;
				// The node adds commit_meta only once the block is whole; until then the loop
				// keeps posting chunks.
				if (answer.has("commit_meta")) {
					done.addBlockCommitMeta(answer.getString("commit_meta"));
					return KssAPIResult.OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (stopped)
					return KssAPIResult.Cancel;
				fails++;
				if (listener != null ? !listener.OnTransFail(fails) : fails > KssDef.NET_RETRY_TIMES)
					return e instanceof java.net.SocketTimeoutException ? KssAPIResult.NetTimeout : KssAPIResult.Error;
				// Each failure moves on to the next node, wrapping around through the modulo in
				// the URL.
				node++;
			}
		}
	}

	public UploadResult getCommitInfo() {
		return result;
	}

	public void terminal() {
		stopped = true;
		HttpPost post = current;
		if (post != null)
			post.abort();
	}
}
