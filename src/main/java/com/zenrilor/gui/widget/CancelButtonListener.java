/*
 * Dialog button handler that cancels the dialog, which also runs any cancel listener set on it.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	CancelButtonListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    dialog.cancel();
	}
}
