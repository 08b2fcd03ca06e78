package com.zenrilor.gui.widget;

import android.view.View;
import android.widget.AdapterView;

final class EmoticonItemListener implements AdapterView.OnItemClickListener {
    final YHtmlEditor editor;
    EmoticonItemListener(YHtmlEditor editor) {
    	this.editor = editor;
    }
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
    	String snippet = "note://zenrilor.com/emoticon/" + editor.colorAdapter.getFilePath(position);
		editor.webView.loadUrl("javascript:document.execCommand('insertImage', false, '" + snippet + "');");
		editor.colorPopup.dismiss();
	}
}
