// Stand-in for the Dropbox SDK's downloaded-file info (obfuscated name com.dropbox.client2.c_2);
// a non-null one means the download succeeded.
package com.dropbox.client2;

public final class c_2 {
	c_2() {
	}
}
