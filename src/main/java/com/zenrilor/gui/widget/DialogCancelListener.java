package com.zenrilor.gui.widget;

import android.content.DialogInterface;

/**
 * cancel() rather than dismiss(), so any OnCancelListener on the dialog fires.
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	DialogCancelListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
