/*
 * Deletes a stored entry under NoteDatabase.dbDirectory when the user confirms a dialog, then
 * shows a toast and refreshes the preferences' store lists.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.NoteDatabase;
import com.zenrilor.note.util.Utils;

import java.io.File;

final class DeleteFileClickListener implements DialogInterface.OnClickListener {
	private final String fileName;
	final MainPreferences preferences;
	
	DeleteFileClickListener(MainPreferences preferences, String fileName) {
		this.preferences = preferences;
		this.fileName = fileName;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// fileName is relative to the database directory, and the whole entry is handed to
		// Utils.deleteRecursive.
		File file = new File(NoteDatabase.dbDirectory + "/" + fileName);
		Utils.deleteRecursive(file);					
		Toast.makeText(preferences, R.string.clear_database_finished, Toast.LENGTH_SHORT).show();
		// The lists are rebuilt after the delete so the removed entry no longer shows.
		preferences.populateStoreLists();
	}
}
