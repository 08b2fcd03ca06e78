/*
 * List entry extending NoteItem with a sort order, a secondary title, a content string and
 * alternate display text. Package code sets these fields and public getters read them.
 * getDisplayName falls back to the static defaultName, which is shared by every instance, when the
 * alternate text is empty.
 */
package com.zenrilor.note.core;

public final class NoteSummary extends NoteItem {
	  
	public static  String defaultName;
	  
	private  String alternateText = "";
	private  String content = "";
	private  String title2 = "";
	private int sortOrder;
	  
	public NoteSummary() {
		sortOrder = 0;
	}
	  
	final void setSortOrder(int sortOrder){
		this.sortOrder = sortOrder;
	}
	  
	final void setTitle2(String title2){
		this.title2 = title2;
	}
	  
	public final String getContent(){
		return content;
	}
	  
	/**
	 * The attachment's location (dest), the same value as getContent.
	 */
	public final String getPath(){
		return content;
	}
	  
	final void setContent(String content){
		this.content = content;
	}
	  
	final String getTitle2(){
		return title2;
	}
	  
	public final int getSortOrder(){
		return sortOrder;
	}
	  
	final void setAlternateText(String alternateText){
		this.alternateText = alternateText;
	}
	  
	public final String getDisplayName(){
		// alternateText must be non-null, because isEmpty is called on it; an empty value yields
		// defaultName.
		return alternateText.isEmpty() ? defaultName : alternateText;
	}
}
