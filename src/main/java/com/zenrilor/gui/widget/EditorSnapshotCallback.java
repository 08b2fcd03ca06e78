/*
 * When the editor's page finishes loading, stores the MD5 of its current HTML in readyToSave, but
 * only when both the HTML and the editor's note are present.
 */
package com.zenrilor.gui.widget;

import com.zenrilor.note.util.Utils;

final class EditorSnapshotCallback implements PageLoadCallback {
	 final YHtmlEditor editor;
	 
	 EditorSnapshotCallback(YHtmlEditor editor) {
		 this.editor = editor;
	 }
	 
     @Override
     public final void onLoaded() {
    	 String html = editor.getHtmlContent();
		 if (html != null && editor.note != null) {
			 editor.readyToSave = Utils.md5(html);
		 }
	}
}
