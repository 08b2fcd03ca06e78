/*
 * Handles a click in the attachment dialog's list by passing the built path to the editor's
 * openFile and then dismissing the dialog given at construction.
 */
package com.zenrilor.gui.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Opens the tapped attachment file. The root path is joined with "/attachments/" and the
 * item text.
 */
final class AttachmentItemListener implements AdapterView.OnItemClickListener {
	
	final YHtmlEditor editor;
	
	private final AlertDialog dialog;
	
	AttachmentItemListener(YHtmlEditor editor, AlertDialog d) {
		this.editor = editor;
		this.dialog = d;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows that are not TextViews are ignored, and the dialog stays open.
		if (view instanceof TextView) {
			StringBuilder sb = new StringBuilder();
			sb.append(editor.note.getStorage().getRootPath());
			sb.append("/attachments/");
			sb.append(((TextView)view).getText());
			this.editor.openFile(sb.toString());
			dialog.dismiss();
		}
	}
}
