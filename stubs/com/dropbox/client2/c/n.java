// Stand-in for the Dropbox SDK's session access type (obfuscated name com.dropbox.client2.c.n):
// the app sees only its own app folder.
package com.dropbox.client2.c;

public enum n {
	APP_FOLDER
}
