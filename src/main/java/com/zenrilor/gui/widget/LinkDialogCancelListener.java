/*
 * Button listener for a YHtmlEditor link dialog; every click, whatever button which names, closes
 * that dialog.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

/**
 * cancel() rather than dismiss(), so any OnCancelListener on the dialog fires.
 */
final class LinkDialogCancelListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	LinkDialogCancelListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
