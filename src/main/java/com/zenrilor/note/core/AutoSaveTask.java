/*
 * Timer task that, on each run, asks the CloudStorageManager singleton to load the profile from
 * the cloud.
 */
package com.zenrilor.note.core;

import java.util.TimerTask;

final class AutoSaveTask extends TimerTask {

	final NoteManager owner;
	
	AutoSaveTask(NoteManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		CloudStorageManager.getInstance().loadProfileFromCloud();
	}
}
