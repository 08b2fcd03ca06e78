/*
 * Dialog button handler that dismisses the dialog first and then asks the editor to launch its
 * file chooser.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class DismissRefreshListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	DismissRefreshListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		editor.launchFileChooser();
	}
}
