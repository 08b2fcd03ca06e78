/*
 * Dialog button handler that calls cancel on the clicked dialog, which fires its cancel listener
 * if one is set.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final YHtmlEditor editor;
	CancelClickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
