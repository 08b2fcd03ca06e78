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

	/**
	 * Names the file (opened with the first data). The download starts at 0 and replaces what the file
	 * held, with overwrite set and without it: the app's sync passes false to replace its local copies.
	 */
	public void init(File file, boolean overwrite) {
		this.file = file;
	}

	private void open() throws IOException {
		if (out == null) {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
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
		return 0;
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
