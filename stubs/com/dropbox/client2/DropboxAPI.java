// Stand-in for the Dropbox SDK's API client (com.dropbox.client2.DropboxAPI). Instead of the
// Dropbox servers, a local folder plays the app folder: the system property zenrilor.cloud.dropbox
// names it (default <java.io.tmpdir>/zenrilor-cloud/dropbox). Calls need a linked session.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the Dropbox SDK, where DropboxAPI is generic in its session type and failures come as
 * DropboxException or its server subclass, this stub fixes the session to AndroidAuthSession and
 * throws IOException with an HTTP-like code in the message.
 */
public final class DropboxAPI {
	/** Metadata of a file or folder in the local folder that plays the Dropbox app folder. */
	public static final class Entry {
		/** Size in bytes (0 for a folder). */
		public long bytes;
		/** True for a folder. */
		public boolean isDir;
		/** Path from the app folder root, with a leading slash. */
		public String path;
		/** Entries of a listed folder, null for a file. */
		public List<Entry> contents;
	}

	/** Info on a downloaded file; a non-null one means the download succeeded. */
	public static final class DropboxFileInfo {
		DropboxFileInfo() {
		}
	}

	private final AndroidAuthSession session;

	public DropboxAPI(AndroidAuthSession session) {
		this.session = session;
	}

	/** The folder that plays the app folder; created when missing. */
	public static File root() {
		File dir = new File(System.getProperty("zenrilor.cloud.dropbox",
				new File(System.getProperty("java.io.tmpdir"), "zenrilor-cloud/dropbox").getPath()));
		dir.mkdirs();
		return dir;
	}

	public AndroidAuthSession getSession() {
		return session;
	}

	private File file(String path) throws IOException {
		AccessTokenPair token = session.getAccessTokenPair();
		if (token == null || token.key == null || token.key.length() == 0 || token.secret == null || token.secret.length() == 0)
			throw new IOException("401 unauthorized: the session is not linked");
		File f = root();
		for (String part : (path == null ? "" : path).split("/"))
			if (part.length() > 0 && !part.equals("."))
				f = new File(f, part);
		return f;
	}

	private static String norm(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : (path == null ? "" : path).split("/"))
			if (part.length() > 0 && !part.equals("."))
				sb.append('/').append(part);
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private static Entry entry(File f, String path, boolean list) {
		Entry en = new Entry();
		en.path = path;
		en.isDir = f.isDirectory();
		en.bytes = en.isDir ? 0 : f.length();
		if (en.isDir && list) {
			en.contents = new ArrayList<Entry>();
			String[] names = f.list();
			if (names != null) {
				Arrays.sort(names);
				for (String name : names)
					if (!(name.startsWith(".") && name.endsWith(".part")))
						en.contents.add(entry(new File(f, name), (path.equals("/") ? "" : path) + "/" + name, false));
			}
		}
		return en;
	}

	/** Metadata of a path, with the entries of a folder. */
	public Entry metadata(String path) throws IOException {
		File f = file(path);
		if (!f.exists())
			throw new FileNotFoundException("404 not found: " + path);
		return entry(f, norm(path), true);
	}

	/** Copies a file or folder; the target must not exist. */
	public Entry copy(String from, String to) throws IOException {
		File src = file(from), dst = file(to);
		if (!src.exists())
			throw new FileNotFoundException("404 not found: " + from);
		if (dst.exists())
			throw new IOException("403 already exists: " + to);
		copy(src, dst);
		return entry(dst, norm(to), false);
	}

	private static void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.mkdirs())
				throw new IOException("cannot create " + dst);
			String[] names = src.list();
			for (String name : names == null ? new String[0] : names)
				copy(new File(src, name), new File(dst, name));
		} else {
			dst.getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			try {
				write(in, dst, -1);
			} finally {
				in.close();
			}
		}
	}

	/** Creates a folder (and its parents); it must not exist yet. */
	public Entry createFolder(String path) throws IOException {
		File f = file(path);
		if (f.exists())
			throw new IOException("403 already exists: " + path);
		if (!f.mkdirs())
			throw new IOException("cannot create " + path);
		return entry(f, norm(path), false);
	}

	/** Deletes a file or a folder with its content. */
	public void delete(String path) throws IOException {
		File f = file(path);
		if (!f.exists())
			throw new FileNotFoundException("404 not found: " + path);
		if (f.equals(root()))
			throw new IOException("403 cannot delete the root");
		delete(f);
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		f.delete();
	}

	/** Writes the content of a file into out. */
	public DropboxFileInfo getFile(String path, OutputStream out) throws IOException {
		// Takes no revision and no progress listener, unlike the SDK's getFile, which takes both,
		// and returns an empty info object instead of the file's metadata.
		File f = file(path);
		if (!f.isFile())
			throw new FileNotFoundException("404 not found: " + path);
		if (out == null)
			throw new IOException("no output stream");
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		return new DropboxFileInfo();
	}

	/** Stores length bytes from in at path, replacing a file there and creating missing folders. */
	public Entry putFileOverwrite(String path, InputStream in, long length) throws IOException {
		File f = file(path);
		if (in == null)
			throw new IOException("no input stream");
		if (f.isDirectory())
			throw new IOException("403 a folder exists at " + path);
		f.getParentFile().mkdirs();
		write(in, f, length);
		return entry(f, norm(path), false);
	}

	private static void write(InputStream in, File f, long length) throws IOException {
		File tmp = new File(f.getParentFile(), "." + f.getName() + ".part");
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[8192];
			long left = length < 0 ? Long.MAX_VALUE : length;
			for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
				out.write(buf, 0, n);
			if (length >= 0 && left > 0)
				throw new IOException("stream ended before " + length + " bytes");
		} catch (IOException ex) {
			out.close();
			tmp.delete();
			throw ex;
		}
		out.close();
		if (!tmp.renameTo(f)) {
			f.delete();
			if (!tmp.renameTo(f))
				throw new IOException("cannot write " + f);
		}
	}
}
