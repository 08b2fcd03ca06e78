/*
 * Receives download data through addData and stages it in a sibling file with the suffix .part,
 * which is opened lazily on the first data. setEndState finishes the transfer: Completed closes
 * the stream and renames the staged file onto the target, and any other state closes and deletes
 * the staged file. No resuming is offered, since getStartPos always reports 0.
 */
package cn.sybedor.android.kss.implement;

import cn.sybedor.android.kss.KssDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a download to a temporary file beside the local file and moves it over that file once the
 * download completes; a download that does not complete deletes the temporary file only.
 */
public class KPDownloadTransControl implements KssDownload.DownloadTransControl {
	private File file, part;
	private FileOutputStream out;

	/**
	 * Names the file (its temporary file is opened with the first data). The download starts at 0 and
	 * replaces what the file held, with overwrite set and without it: the app's sync passes false to
	 * replace its local copies.
	 */
	public void init(File file, boolean overwrite) {
		this.file = file;
		part = new File(file.getPath() + ".part");
	}

	private void open() throws IOException {
		if (out == null) {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// FileOutputStream truncates, so a staged file left by an earlier run starts over.
			out = new FileOutputStream(part);
		}
	}

	public int addData(byte[] dataBuffer, int actualLength) {
		try {
			open();
			out.write(dataBuffer, 0, actualLength);
			return actualLength;
		} catch (IOException e) {
			// Write errors become unchecked because the int return leaves no way to report them;
			// HttpClientDownload catches them and returns Error.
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
				close();
				if (!part.renameTo(file)) // rename replaces the file
					throw new IOException("cannot replace " + file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			close();
			part.delete();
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
