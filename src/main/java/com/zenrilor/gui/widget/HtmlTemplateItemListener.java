package com.zenrilor.gui.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Inserts the adapter line for the clicked position as HTML at the WebView caret through
 * execCommand insertHTML, then closes the image popup.
 */
final class HtmlTemplateItemListener implements AdapterView.OnItemClickListener {
    final YHtmlEditor editor;
    HtmlTemplateItemListener(YHtmlEditor editor) {
    	this.editor = editor;
    }
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    	
		editor.webView.loadUrl("javascript:document.execCommand('insertHTML', false, '" + editor.imageAdapter.getLine(position) + "');");
		editor.imagePopup.dismiss();
	}
}
