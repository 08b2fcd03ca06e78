/*
 * Opens the system content picker for an image that can be opened as a stream. If no picker app
 * exists, ActivityNotFoundException is swallowed, and the click only closes the dialog.
 */
package com.zenrilor.gui.widget;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Insert image" button of the picture dialog: lets the user pick an image; the hosting activity
 * gets it back with request code 8010 and inserts its Uri.
 */
final class PositiveCallback implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;

	PositiveCallback(YHtmlEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			editor.activity.startActivityForResult(pick, 8010);
		} catch (ActivityNotFoundException e) {}
	}
}
