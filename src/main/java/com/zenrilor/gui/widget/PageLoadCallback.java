/*
 * Callback that NoteWebViewClient invokes after a page finishes loading and has been made
 * editable.
 */
package com.zenrilor.gui.widget;

public interface PageLoadCallback {
	public void onLoaded();
}
