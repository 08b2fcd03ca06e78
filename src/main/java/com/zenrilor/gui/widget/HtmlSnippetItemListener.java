/*
 * Inserts the adapter text for the clicked position as HTML at the WebView caret through
 * execCommand insertHTML, then closes the symbol popup.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.widget.AdapterView;

final class HtmlSnippetItemListener implements AdapterView.OnItemClickListener {
    final YHtmlEditor editor;
    HtmlSnippetItemListener(YHtmlEditor editor) {
    	this.editor = editor;
    }
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	    	
		editor.webView.loadUrl("javascript:document.execCommand('insertHTML', false, '" + editor.symbolAdapter.getItemText(position) + "');");
		editor.symbolPopup.dismiss();
	}
}
