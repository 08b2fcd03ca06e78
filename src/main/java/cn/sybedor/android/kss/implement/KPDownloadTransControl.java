package cn.sybedor.android.kss.implement;

import cn.sybedor.android.kss.KssDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a download to a local file; a download that does not complete leaves no file behind.
 */
public class KPDownloadTransControl implements KssDownload.DownloadTransControl {
	private File file;
	private FileOutputStream out;
	private int startPos;
	private boolean append;

	/** Names the file (opened with the first data); with append the download goes on from its present length. */
	public void init(File file, boolean append) {
		this.file = file;
		this.append = append;
		startPos = append && file.exists() ? (int) file.length() : 0;
	}

	private void open() throws IOException {
		if (out == null) {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file, append);
		}
	}

	public int addData(byte[] dataBuffer, int actualLength) {
		try {
			open();
			out.write(dataBuffer, 0, actualLength);
			return actualLength;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getStartPos() {
		return startPos;
	}

	public void setEndState(EndState stat) {
		if (stat == EndState.Completed) {
			try {
				open(); // an empty file gets no data
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			close();
			file.delete();
		}
	}

	public void close() {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}
}
