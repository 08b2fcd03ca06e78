package com.zenrilor.gui.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class AttachmentLinkListener implements AdapterView.OnItemClickListener {
	
	final YHtmlEditor editor;
	
	private final AlertDialog dialog;
	
	AttachmentLinkListener(YHtmlEditor editor, AlertDialog d) {
		this.editor = editor;
		this.dialog = d;
	}
	
	@Override
	public void onItemClick(AdapterView parent, final View view, int position, long id) {
		// Non-TextView rows do nothing and leave the dialog open.
		if (view instanceof TextView) {
			
			StringBuilder sb = new StringBuilder();
			sb.append("note://zenrilor.com/attachments/");
			sb.append(((TextView)view).getText());
			this.editor.insertImage(sb.toString());
			dialog.dismiss();
		}
	}
}
