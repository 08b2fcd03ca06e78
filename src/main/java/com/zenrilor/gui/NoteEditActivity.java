/*
 * Hosts a YHtmlEditor for one note, found by the uid extra in the current store, and saves the
 * note on every pause. Results from the image, photo and attachment pickers reach the editor by
 * request code. The options menu is built from the editor's own action items.
 */
package com.zenrilor.gui;

import quickaction.popup.menu.ActionItem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenrilor.gui.widget.YHtmlEditor;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

public class NoteEditActivity extends Activity {
	/**
	 * Stays null when no store is open or getNote finds nothing, and setNote then receives null.
	 */
	Note currentNote = null;

	private YHtmlEditor htmlEditor = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri uri = null;
		switch (requestCode) {

		// captured photo
		case 8012: {
			if (resultCode == RESULT_OK) {
				htmlEditor.saveCapturedImage(data);
			}
			break;
		}
		// picked attachment
		case 8011: {
			if (resultCode == RESULT_OK) {
				uri = data.getData();
				htmlEditor.addAttachment(uri.toString());
			}
			break;
		}

		// file chooser result
		case 6384: {
			if (resultCode == RESULT_OK && data != null) {

				final Uri uri1 = data.getData();
				Log.i("File_Choose", "Uri = " + uri1.toString());
				try {
					// getPath turns the chooser's URI into a file path. Any exception, from that
					// call or from adding the attachment, is only logged.
					String path = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, uri1);
					Toast.makeText(this, "File Selected: " + path,
							Toast.LENGTH_LONG).show();

					htmlEditor.addAttachment(path.toString());
				} catch (Exception e) {
					Log.e("FileSelectorTestActivity", "File select error", e);
				}
			}
			break;
		}

		// picked image
		case 8010: {
			if (resultCode == RESULT_OK) {

				uri = data.getData();

				htmlEditor.insertImage(uri.toString());
			}
			break;
		}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String noteId = this.getIntent().getStringExtra("uid");
		this.htmlEditor = new YHtmlEditor(this);
		this.setContentView(this.htmlEditor);
		NoteStore currentStore = NoteManager.getInstance().getCurrentStore();
		if (currentStore == null)
			Log.e("loadStore", " failed....");
		else {
			currentNote = currentStore.getNote(noteId);
		}
		htmlEditor.setNote(currentNote);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int index = 0;
		for (ActionItem item: htmlEditor.getItems()) {
			// Every item goes into group 12, with its action id as the menu id and its position as
			// the order.
			menu.add(12, item.getActionId(),index ,item.getTitle());
			index++;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Example: menu id 1203 passes 3 and 1203, so the editor gets both the id modulo 100 and
		// the full id.
		this.htmlEditor.onItemClick(item.getItemId() % 100, item.getItemId());
		return true;
	}

	@Override
	protected void onPause() {
		// Saving before super.onPause means the note is written each time the activity leaves the
		// foreground.
		htmlEditor.saveNote();
		super.onPause();
	}
}
