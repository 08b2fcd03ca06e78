/*
 * Holds the fields every store item shares and turns null into the empty string for uid, name and
 * description, so their getters never return null; several method pairs are aliases over the same
 * two fields.
 */
package com.zenrilor.note.core;

/**
 * Common base of notes, categories, attachment summaries and tags: the owning store, the uid
 * (kept in the field title), one display name and an icon path.
 */
public abstract class NoteItem {
	protected NoteStore document = null; //所属的笔记文档

	protected String title = ""; //唯一标识uid，也是缓存和.ynf文件的键

	protected String iconPath = "";

	private String name = ""; //显示名称

	private String description = "";

	public String getUid() {
		return title;
	}

	public void setUid(String uid) {
		this.title = uid != null ? uid : "";
	}

	public String getId() {
		return getUid();
	}

	public void setId(String id) {
		setUid(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name != null ? name : "";
	}

	/**
	 * Same field as getName; Note keeps its own name (the html hash) apart from this title.
	 */
	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		this.name = title != null ? title : "";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description != null ? description : "";
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		// Unlike the other setters this keeps null as given, so getIconPath may return null.
		this.iconPath = iconPath;
	}

	/**
	 * All four store getters below read this one field.
	 */
	public void setStore(NoteStore store) {
		this.document = store;
	}

	public NoteStore getStore() {
		return document;
	}

	public NoteStore getDocument() {
		return document;
	}

	public NoteStore getStorage() {
		return document;
	}

	public NoteStore getNotebook() {
		return document;
	}
}
