/*
 * Dialog button handler that dismisses the clicked dialog; unlike cancel, this does not fire its
 * cancel listener.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	DismissClickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
