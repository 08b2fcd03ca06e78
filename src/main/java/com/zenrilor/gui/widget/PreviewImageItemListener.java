/*
 * Applies the clicked entry as the note's preview background image. It stores a background-image
 * url() under the zenrilor_backgroundpath/ prefix in ynote_preview_style, reapplies it to the
 * WebView, saves the note and closes the popup.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.zenrilor.note.util.Utils;

final class PreviewImageItemListener implements AdapterView.OnItemClickListener {
    final YHtmlEditor editor;
    PreviewImageItemListener(YHtmlEditor editor) {
    	this.editor = editor;
    }
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With no note open, only the popup is closed.
		if (editor.note != null) {
			editor.note.putProperty("ynote_preview_style", "background-image:url(zenrilor_backgroundpath/" + editor.backgroundAdapter.getPath(position) + ");");
			Utils.applyPreviewBackground(editor.webView, editor.note);
			editor.saveNote();
			editor.note.save(false); // keeps the style even when the HTML is unchanged
			editor.webView.refreshDrawableState();
		}
		editor.backgroundPopup.dismiss();
	}
}
