/*
 * Handles the reply to a token request for MainActivity. Any non-null reply is treated as success
 * and the cloud profile is saved, while a null reply and the three error callbacks do nothing.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.note.core.CloudStorageManager;

final class MainTokenCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final MainActivity owner;

	MainTokenCallback(MainActivity owner) {
        this.owner = owner;
    }

	@Override
	public final void onRequestFinished(Request req, Bundle reply) {
		if (reply != null) {
			// the token itself is kept out of the log
			Log.e("token: ", "received");
			// The application context is used, which lives as long as the app rather than this
			// activity.
			CloudStorageManager.attachContext(
					this.owner.getApplicationContext()).saveProfile();// after
																		// this
																		// point
																		// we
																		// have
																		// our
																		// token
		}
	}
	@Override
	public final void onRequestConnectionError() {
	}
	@Override
	public final void onRequestDataError() {
	}
	@Override
	public final void onRequestCustomError() {
	}
}
