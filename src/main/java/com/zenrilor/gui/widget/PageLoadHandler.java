/*
 * After a page load, stores an MD5 of the editor's current HTML in lastHtml, but only when content
 * is non-null and a note is open.
 */
package com.zenrilor.gui.widget;

import com.zenrilor.note.util.Utils;

final class PageLoadHandler implements PageLoadCallback {
	final YHtmlEditorEx editor;
	PageLoadHandler(YHtmlEditorEx editor) {
		this.editor = editor;
	}
	@Override
	public void onLoaded() {
		String content = this.editor.getHtmlContent();
		if (content != null && this.editor.note != null) {
	    	this.editor.lastHtml = Utils.md5(content);
		}
	}
}
