/*
 * Timer job that asks the request manager for a note count with no listener, so nothing here sees
 * the result.
 */
package com.zenrilor.note.core;

import java.util.TimerTask;

import com.zenrilor.note.core.net.YNoteRequestManager;

final class AutoSyncTask extends TimerTask {

	final NoteManager owner;
	
	AutoSyncTask(NoteManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		// Runs on the Timer thread every 30 s. NoteManager.context must already be set.
		YNoteRequestManager.getInstance(NoteManager.context).countNotes(null);
	}
}
