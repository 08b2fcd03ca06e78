/*
 * Receives page HTML from JavaScript; the field is volatile because bridge calls run off the UI
 * thread.
 */
package com.zenrilor.gui.widget;

public final class HtmlContentHolder {
	public volatile String	content = "";
	
	@android.webkit.JavascriptInterface
	public void htmlContent(String content) {
		this.content = content;
	}
}
