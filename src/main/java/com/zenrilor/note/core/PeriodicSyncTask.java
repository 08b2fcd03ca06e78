/*
 * Timer task that, on each run, asks YNoteRequestManager, obtained with NoteManager's static
 * context, to count notes.
 */
package com.zenrilor.note.core;

import java.util.TimerTask;

import com.zenrilor.note.core.net.YNoteRequestManager;

final class PeriodicSyncTask extends TimerTask {

	final NoteManager owner;
	
	PeriodicSyncTask(NoteManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		
		YNoteRequestManager.getInstance(NoteManager.context).countNotes(null);
	}
}
