// Stand-in for the Dropbox SDK's session (com.dropbox.client2.session.Session), kept only for its
// access type: the app sees only its own app folder.
package com.dropbox.client2.session;

public interface Session {
	enum AccessType {
		APP_FOLDER
	}
}
