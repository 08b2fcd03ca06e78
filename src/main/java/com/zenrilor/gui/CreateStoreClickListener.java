/*
 * Confirm handler for the preferences screen's create-store dialog. On success it switches to the
 * new store, reports it, and then refreshes the screen's store lists.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.NoteDatabase;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

import java.io.File;

/**
 * Creates and opens a store named after the text field, unless that name's folder already holds an
 * index.yns.
 */
final class CreateStoreClickListener implements DialogInterface.OnClickListener
{
	private final EditText nameField;
	final MainPreferences	  preferences;
	
	CreateStoreClickListener(final MainPreferences preferences, EditText nameField)
	{
		this.preferences = preferences;
		this.nameField = nameField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Trimmed, so names that differ only by surrounding spaces map to the same folder.
		String name = ("" + nameField.getEditableText().toString()).trim();
		
		// For example, " notes " is trimmed to "notes" and tested as
		// "<dbDirectory>/notes/index.yns"; an empty entry tests "<dbDirectory>//index.yns".
		File testFile = new File(NoteDatabase.dbDirectory + "/" + name + "/index.yns"); 
		
		if (testFile.exists()) // already exist?
		{
			// If the index already exists, only exist_folder is shown; the current store stays
			// open and the lists are not refreshed.
			Toast.makeText(preferences, String.format(preferences.getResources().getString(R.string.exist_folder), name), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Any open store is closed before the new one is loaded and opened by name.
			NoteStore store = NoteManager.getInstance().getCurrentStore();
			if (store != null)
			{
				NoteManager.getInstance().closeStore(store);
			}
			
			MainActivity.getInstance().loadStoreByName(name);
			MainActivity.getInstance().openStoreFile(name);
			
			Toast.makeText(preferences, String.format(preferences.getResources().getString(R.string.create_folder), name), Toast.LENGTH_SHORT).show();

			// The lists are refreshed only on this path, after the switch and the message.
			preferences.populateStoreLists();
		}
	}
}
