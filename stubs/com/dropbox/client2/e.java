// Stand-in for the Dropbox SDK's file entry (obfuscated name com.dropbox.client2.e): metadata of a
// file or folder in the local folder that plays the Dropbox app folder.
package com.dropbox.client2;

import java.util.List;

public final class e {
	/** Size in bytes (0 for a folder). */
	public long a;
	/** True for a folder. */
	public boolean d;
	/** Path from the app folder root, with a leading slash. */
	public String g;
	/** Entries of a listed folder, null for a file. */
	public List<e> n;
}
