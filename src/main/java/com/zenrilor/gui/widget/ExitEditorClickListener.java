/*
 * Closes the dialog when its button is pressed, then calls the editor's showExistingAttachments.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class ExitEditorClickListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	
	ExitEditorClickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		editor.showExistingAttachments();
	}
}
