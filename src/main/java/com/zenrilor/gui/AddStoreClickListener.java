/*
 * Handles the add-store dialog's confirm button: it refuses a name whose index already exists,
 * otherwise it switches the main screen to the named store.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

/**
 * Takes the name typed in the dialog, closes any open store, then loads and opens the store with
 * that name.
 */
final class AddStoreClickListener implements DialogInterface.OnClickListener {
	private final EditText editText;
	final MainActivity activity;
	
	AddStoreClickListener(MainActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is used exactly as typed; it is not trimmed or checked for empty here.
		String name = editText.getEditableText().toString();
		// a taken name is refused, as in the preference's dialog (CreateStoreClickListener)
		if (new java.io.File(com.zenrilor.note.core.NoteDatabase.dbDirectory + "/" + name + "/index.yns").exists()) {
			Toast.makeText(activity, String.format(activity.getResources().getString(R.string.exist_folder), name), Toast.LENGTH_SHORT).show();
			return;
		}
		NoteStore store = NoteManager.getInstance().getCurrentStore();
		// With no current store the close step is skipped.
		if (store != null) {
			NoteManager.getInstance().closeStore(store);
		}
		// Loading comes before opening, in the same order as CreateStoreClickListener. Both calls
		// go through the MainActivity instance rather than the activity field.
		MainActivity.getInstance().loadStoreByName(name);
		MainActivity.getInstance().openStoreFile(name);
		Toast.makeText(activity, String.format(activity.getResources()
				.getString(R.string.file_closed), name), Toast.LENGTH_SHORT).show();
	}
}
