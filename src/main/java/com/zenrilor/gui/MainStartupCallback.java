/*
 * Completes startup after a login request sent for MainActivity. Only a reply whose "object" is
 * exactly OK resets the cloud sync state and then turns automatic note sync on, and it logs the
 * time elapsed since startTime. A null reply or null text does nothing, and the error callbacks
 * are empty.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteManager;

final class MainStartupCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final MainActivity owner;
	/**
	 * Subtracted from System.currentTimeMillis, so it must be a millisecond timestamp on the same
	 * clock.
	 */
	private final long startTime;

	MainStartupCallback(MainActivity owner, final long startTime) {
        this.owner = owner;
		this.startTime = startTime;
	}

	@Override
	public final void onRequestFinished(Request request, Bundle reply) {
		if (reply != null) {
			String resstr = reply.getString("object");
			if (resstr != null) {
				// The match must be exact, unlike LoginCallback, which accepts any text that
				// starts with OK.
				if (resstr.compareTo("OK") == 0) {
					Log.d("login:", "OK");
					CloudStorageManager csm = CloudStorageManager.getInstance();
					csm.resetSyncState();
					NoteManager nmgr = NoteManager.getInstance();
					nmgr.setAutoSync(true);
					Log.d("MainActivity ", "start2: "
							+ (System.currentTimeMillis() - startTime));
				} else
					Log.e("login:", "failed");
			}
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
