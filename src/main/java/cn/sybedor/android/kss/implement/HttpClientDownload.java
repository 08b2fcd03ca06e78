/*
 * Downloads a file block by block over a shared HttpClient and hands each verified block to a
 * caller's OutputStream or to a DownloadTransControl, which may resume at a start offset. run
 * walks the blocks and owns the retry policy, while fetch performs one GET and checks the size and
 * SHA-1. terminal may be called from another thread to set the stop flag and abort the request in
 * flight. init must succeed first; otherwise both download methods return Error.
 */
package cn.sybedor.android.kss.implement;

import cn.sybedor.android.kss.KssDef;
import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDef.NetState;
import cn.sybedor.android.kss.KssDef.OnUpDownload;
import cn.sybedor.android.kss.KssDownload;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches the blocks named by a RequestDownloadInfo in order (GET of each block's URL), checks each
 * block's SHA-1 and hands the data on. A failed or corrupted block is fetched again (from the next URL)
 * while OnTransFail allows it.
 */
public class HttpClientDownload implements KssDownload {
	private final HttpClient client;
	private RequestDownloadInfo info;
	private OnUpDownload listener;
	/**
	 * Written by the download thread and read by terminal on another thread, hence volatile.
	 */
	private volatile HttpGet current;
	private volatile boolean stopped;

	public HttpClientDownload(HttpClient client, DownloadTransControl control) {
		this.client = client;
	}

	public boolean init(RequestDownloadInfo info, OnUpDownload onAction, NetState netState) {
		if (info == null || info.getResult() != KssAPIResult.OK)
			return false;
		this.info = info;
		listener = onAction;
		return true;
	}

	public KssAPIResult download(OutputStream outStream, int bufferSize) {
		return run(outStream, null, 0, Math.max(bufferSize, 1024));
	}

	public KssAPIResult download(DownloadTransControl trans) {
		KssAPIResult r = run(null, trans, trans.getStartPos(), KssDef.DOWNLOAD_BUFFER);
		trans.setEndState(r == KssAPIResult.OK ? DownloadTransControl.EndState.Completed
				: r == KssAPIResult.DataCorrupted ? DownloadTransControl.EndState.DataCorrupted
						: DownloadTransControl.EndState.Interrupt);
		return r;
	}

	private KssAPIResult run(OutputStream out, DownloadTransControl trans, long startPos, int bufferSize) {
		if (info == null)
			return KssAPIResult.Error;
		long done = 0, total = info.getFileSize();
		for (int i = 0; i < info.getBlockCount(); i++) {
			BlockDownloadInfo block = info.getBlockInfos(i);
			int size = block.getBlockSize();
			// Blocks lying wholly before startPos are skipped without fetching: with 4096-byte
			// blocks and startPos 5000, block 0 is skipped and block 1 is fetched with its first
			// 904 bytes dropped, so 3192 bytes are handed on.
			if (done + size <= startPos) {
				done += size;
				continue;
			}
			byte[] data = new byte[size];
			int fails = 0;
			KssAPIResult r;
			// The loop also repeats DataCorrupted and NetTimeout; fetch picks the URL by attempt
			// number, so each retry moves to the next URL, wrapping around. With a listener,
			// OnTransFail alone decides; without one, NET_RETRY_TIMES retries follow the first
			// try.
			while ((r = fetch(block, fails, data, done, total, bufferSize)) != KssAPIResult.OK) {
				if (r == KssAPIResult.Cancel || stopped)
					return KssAPIResult.Cancel;
				fails++;
				if (listener != null ? !listener.OnTransFail(fails) : fails > KssDef.NET_RETRY_TIMES)
					return r;
			}
			int skip = (int) Math.max(0, startPos - done);
			try {
				if (trans != null)
					trans.addData(skip == 0 ? data : Arrays.copyOfRange(data, skip, size), size - skip);
				else
					out.write(data, skip, size - skip);
			} catch (Exception e) {
				e.printStackTrace();
				return KssAPIResult.Error;
			}
			done += size;
		}
		return KssAPIResult.OK;
	}

	/** Reads one block into data and checks it. */
	private KssAPIResult fetch(BlockDownloadInfo block, int attempt, byte[] data, long done, long total,
			int bufferSize) {
		HttpGet get = null;
		InputStream in = null;
		try {
			get = new HttpGet(block.getBlockDownload_FullURL(attempt % block.getDownloadURLCount()));
			current = get;
			HttpResponse response = client.execute(get);
			in = response.getEntity().getContent();
			if (response.getStatusLine().getStatusCode() != 200) {
				get.abort();
				return KssAPIResult.Error;
			}
			int len = 0, n;
			while (len < data.length && (n = in.read(data, len, Math.min(bufferSize, data.length - len))) != -1) {
				len += n;
				// Progress counts bytes of the whole file, skipped blocks included; a listener
				// returning false cancels the same way terminal does.
				if (stopped || (listener != null && !listener.OnTransData(done + len, total))) {
					get.abort();
					return KssAPIResult.Cancel;
				}
			}
			// A body shorter than the block, or one with even one byte past it, counts as
			// corrupted although the status was 200.
			if (len < data.length || in.read() != -1)
				return KssAPIResult.DataCorrupted;
			return Arrays.equals(MessageDigest.getInstance("SHA-1").digest(data), block.getBlockSHA1())
					? KssAPIResult.OK : KssAPIResult.DataCorrupted;
		} catch (java.net.SocketTimeoutException e) {
			return KssAPIResult.NetTimeout;
		} catch (Exception e) {
			e.printStackTrace();
			if (get != null)
				get.abort();
			// An abort from terminal surfaces as an exception, so the stop flag decides between
			// Cancel and Error.
			return stopped ? KssAPIResult.Cancel : KssAPIResult.Error;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
	}

	public void terminal() {
		stopped = true;
		HttpGet get = current;
		if (get != null)
			get.abort();
	}
}
