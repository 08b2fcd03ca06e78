package com.zenrilor.gui.widget;

/**
 * Holds the last reported HTML. It starts empty, not null.
 */
public final class HtmlContentHolder {
	public String	content = "";
	
	public void htmlContent(String content) {
		this.content = content;
	}
}
