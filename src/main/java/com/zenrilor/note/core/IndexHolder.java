/*
 * Holds a note's HTML text in the document cache; null or empty input is stored as "", and the
 * text is null until the first set.
 */
package com.zenrilor.note.core;

public final class IndexHolder {
	private String text; //笔记的内容
	
	public final String getText() {
		return text;
	}
	
	public final void setText(String text) {
		if ( text == null || text.isEmpty() )
			this.text = "";
		else
			this.text = text;
	}

}
