// Stand-in for the Box Android SDK's client (com.box.boxandroidlibv2.BoxAndroidClient). Instead of
// the Box servers, a local folder plays the account's files: the system property zenrilor.cloud.box
// names it (default <java.io.tmpdir>/zenrilor-cloud/box). The sign-in is a plain stand-in that issues
// a fresh token pair; file calls need a token. Paths are from the root, with "/" between names.
package com.box.boxandroidlibv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;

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
import java.util.UUID;

public class BoxAndroidClient implements Parcelable {
	/** A file or folder of the account. */
	public static final class Item {
		public String path;
		public boolean folder;
		public long size;
		public long modified;
	}

	public static final Parcelable.Creator<BoxAndroidClient> CREATOR = new Parcelable.Creator<BoxAndroidClient>() {
		public BoxAndroidClient createFromParcel(Parcel in) {
			BoxAndroidClient client = new BoxAndroidClient(in.readString(), in.readString());
			String access = in.readString(), refresh = in.readString();
			if (access != null)
				client.setAuthData(new BoxOAuthToken(access, refresh));
			return client;
		}

		public BoxAndroidClient[] newArray(int size) {
			return new BoxAndroidClient[size];
		}
	};

	private final String clientId;
	private final String clientSecret;
	private BoxOAuthToken authData;

	public BoxAndroidClient(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/** The token of the signed-in account. */
	public synchronized BoxOAuthToken getAuthData() throws AuthFatalFailureException {
		if (authData == null)
			throw new AuthFatalFailureException("not signed in");
		return authData;
	}

	public synchronized void setAuthData(BoxOAuthToken token) {
		authData = token;
	}

	/** Signs in (stand-in: no page, the local account) and returns the new token. */
	public BoxOAuthToken authenticate() throws AuthFatalFailureException {
		if (clientId == null || clientId.length() == 0 || clientSecret == null || clientSecret.length() == 0)
			throw new AuthFatalFailureException("no client id or secret");
		BoxOAuthToken token = new BoxOAuthToken(newToken(), newToken());
		setAuthData(token);
		return token;
	}

	/** Trades a refresh token for a new token pair. */
	public BoxOAuthToken refresh(String refreshToken) throws AuthFatalFailureException {
		if (refreshToken == null || refreshToken.length() == 0)
			throw new AuthFatalFailureException("no refresh token");
		return authenticate();
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static File root() {
		File dir = new File(System.getProperty("zenrilor.cloud.box",
				new File(System.getProperty("java.io.tmpdir"), "zenrilor-cloud/box").getPath()));
		dir.mkdirs();
		return dir;
	}

	private File file(String path) throws IOException {
		synchronized (this) {
			if (authData == null || authData.getAccessToken() == null || authData.getAccessToken().length() == 0)
				throw new IOException("401 unauthorized");
		}
		File f = root();
		for (String part : (path == null ? "" : path).split("/"))
			if (part.length() > 0 && !part.equals("."))
				f = new File(f, part);
		return f;
	}

	private static Item item(File f, String path) {
		Item it = new Item();
		it.path = path;
		it.folder = f.isDirectory();
		it.size = it.folder ? 0 : f.length();
		it.modified = f.lastModified();
		return it;
	}

	private static String norm(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : (path == null ? "" : path).split("/"))
			if (part.length() > 0 && !part.equals("."))
				sb.append('/').append(part);
		return sb.toString();
	}

	/** The items of a folder. */
	public List<Item> list(String path) throws IOException {
		File f = file(path);
		if (!f.isDirectory())
			throw new FileNotFoundException("404 no folder " + path);
		List<Item> items = new ArrayList<Item>();
		String[] names = f.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names)
				if (!(name.startsWith(".") && name.endsWith(".part")))
					items.add(item(new File(f, name), norm(path) + "/" + name));
		}
		return items;
	}

	/** Creates a folder inside an existing one; the name must be free. */
	public Item createFolder(String path) throws IOException {
		File f = file(path);
		if (f.exists())
			throw new IOException("409 name in use: " + path);
		if (!f.getParentFile().isDirectory())
			throw new FileNotFoundException("404 no parent folder for " + path);
		if (!f.mkdir())
			throw new IOException("cannot create " + path);
		return item(f, norm(path));
	}

	/** Copies a file or folder; the target name must be free. */
	public Item copy(String from, String to) throws IOException {
		File src = file(from), dst = file(to);
		if (!src.exists())
			throw new FileNotFoundException("404 not found: " + from);
		if (dst.exists())
			throw new IOException("409 name in use: " + to);
		copy(src, dst);
		return item(dst, norm(to));
	}

	private static void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			String[] names = src.list();
			for (String name : names == null ? new String[0] : names)
				copy(new File(src, name), new File(dst, name));
		} else {
			dst.getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			try {
				write(in, dst);
			} finally {
				in.close();
			}
		}
	}

	/** Deletes a file, or a folder with its content. */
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

	/** Writes a file's content into out and returns its size. */
	public long download(String path, OutputStream out) throws IOException {
		File f = file(path);
		if (!f.isFile())
			throw new FileNotFoundException("404 not found: " + path);
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			long total = 0;
			for (int n; (n = in.read(buf)) > 0; total += n)
				out.write(buf, 0, n);
			return total;
		} finally {
			in.close();
		}
	}

	/** Stores in at path into an existing folder; a file there gets the new content as its new version. */
	public Item upload(String path, InputStream in) throws IOException {
		File f = file(path);
		if (!f.getParentFile().isDirectory())
			throw new FileNotFoundException("404 no parent folder for " + path);
		if (f.isDirectory())
			throw new IOException("409 a folder has the name " + path);
		write(in, f);
		return item(f, norm(path));
	}

	private static void write(InputStream in, File f) throws IOException {
		File tmp = new File(f.getParentFile(), "." + f.getName() + ".part");
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		} catch (IOException ex) {
			out.close();
			tmp.delete();
			throw ex;
		}
		out.close();
		f.delete();
		if (!tmp.renameTo(f))
			throw new IOException("cannot write " + f);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clientId);
		dest.writeString(clientSecret);
		dest.writeString(authData != null ? authData.getAccessToken() : null);
		dest.writeString(authData != null ? authData.getRefreshToken() : null);
	}
}
