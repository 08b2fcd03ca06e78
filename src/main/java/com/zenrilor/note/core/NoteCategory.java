/*
 * Notebook model that forms a tree. addChild links each child back through setParent, and the
 * child records the parent's uid in title3 unless the parent is a relation category (type bit 1).
 * Properties are a string map saved as JSON, and getStyle returns that JSON. loadChildren fills
 * the children either from every open store's linked categories or from the document, depending on
 * type bit 1.
 */
package com.zenrilor.note.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记本对象，可以包含其他笔记本作为子对象
 *
 */
public final class NoteCategory extends NoteItem {
	private String title3 = "";
	
	private String iconPath2 = "";

	private HashMap properties = null; //笔记本属性表
	
	private NoteCategory parent = null; //记录上层节点
	
	/**
	 * Live list shared with getChildren; its entries are NoteCategory objects.
	 */
	private List children = new ArrayList(); //子笔记本的列表
	
	private int type; //0表示本地store中笔记本，1表示卷宗中的树形笔记本
	private int sortOrder; // 排序顺序
	private Object area = null;
	
	public final void setTitle3(String title3) {
		this.title3 = title3;
	}

	public final String getTitle3() {
		return this.title3;
	}

	public final void setType(int v) {
		this.type = v;
	}

	public final int getType() {
		return this.type;
	}
	
	/**
	 * 添加到属性表的值
	 * @param key
	 * @param value
	 */
	public final void putProperty(String key,String value) {
		if ( properties == null )
			properties = new HashMap();
		properties.put(key, value);
	}
	
	/**
	 * 加载JSON格式的属性数据
	 */
	public final void loadProperties( String json) {
		if ( json !=null && json.isEmpty()==false ) {
			if (properties == null )
				properties = new HashMap();
			try {
				JSONObject obj = new JSONObject(json);
				Iterator<String> iter = obj.keys();
				while (iter.hasNext() ) {
					String key = iter.next();
					properties.put(key, obj.get(key).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public final void setProperty(String key,String value) {
		putProperty(key, value);
	}
	
	public final String getStyle() {
		return toJsonProperties();
	}
	
	/**
	 * Opaque tree data that a new category copies from its parent.
	 */
	public final Object getArea() {
		return this.area;
	}
	
	public final void setArea(Object area) {
		this.area = area;
	}
	
	/**
	 * The store of this category, for the importer.
	 */
	public final NoteStore getNoteStore() {
		return getStore();
	}
	
	/**
	 * Notes keep the uid of their category as their root path.
	 */
	public final String getRootPath() {
		return getUid();
	}
	
	public final String toJsonProperties() {
		String result = "";
		if ( properties != null && !properties.isEmpty() ) {
			JSONObject obj = new JSONObject();
			Iterator<String> iter = properties.keySet().iterator();
			try {
				while (iter.hasNext() ) {
					String key = iter.next();
					obj.put(key, properties.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			result = obj.toString();
		}
		return result;
	}

	
/**
 * 设置排序顺序
 * @param s
 */
	public final void setSortOrder(int s) {
		this.sortOrder = s;
	}

	public final int getSortOrder() {
		return this.sortOrder;
	}

	public final void setIconPath2(String iconPath) {
		if (iconPath != null )
			this.iconPath2 = iconPath;
		else
			this.iconPath2 = "";
	}
	
	@Override
	public final String getIconPath() {
		// The category's own icon comes first, then the document's category_icon setting, then the
		// built-in resource.
		if (iconPath != null && !iconPath.isEmpty())
			return iconPath;
		if ( document != null )
			return document.getSetting("category_icon"); //返回文档配置里的笔记本图标
		else
			return ":/zenrilor.png";
	}
	
	
	/**
	 * 增加子笔记本到数组
	 * @param c
	 */
	public final void addChild(NoteCategory c) {
		// A category already present is ignored, so adding the same child again neither duplicates
		// it nor sets its parent again.
		if ( !children.contains(c) ) {
			children.add(c);
			c.setParent(this);
		}
	}
	
	public final void setParent(NoteCategory p) {
		this.parent = p;
		// A category saves its parent as title3; a relation parent (favorites) only links it.
		if (p != null && (p.getType()&1) == 0)
			this.title3 = p.getUid();
	}
	
	public final NoteCategory getParent() {
		return this.parent;
	}

	/**
	 *  删除所有子分类数据
	 */
	public final void clearChildren() {
		children.clear();
	}
	
	public final NoteCategory getChild(int i) {
		// Out-of-range indexes, including any index on an empty list, give null instead of
		// throwing.
		if ( i < 0 || i >= children.size() )
			return null;
		
		return (NoteCategory)children.get(i);
	}
	
	public final int getChildCount() {
		return children.size();
	}
	
	/**
	 * Returns the live list, so package code that changes it changes this category's children.
	 */
	final List getChildren() {
		return this.children;
	}
	
	public final boolean save() {
		if ( this.document!= null ) {
			// The category is passed to the document under its title; false is returned in every
			// case.
			document.updateCategory(title, this);
		}
		return false;
	}
	
	public final int loadChildren() {
		int result=0;
		// Relation categories rebuild their children from scratch on each call by asking every
		// store in NoteManager for categories linked to this one. Those children are added
		// directly, so their parent field is not set here.
		if ( (type&1)!=0 ) {
			//列出所有Note的卷宗
			children.clear();
			for (Iterator iter = NoteManager.getInstance().getStores().iterator(); iter.hasNext();) {
				NoteStore te = (NoteStore)iter.next();
				List list = te.listLinkedCategories(this);
				children.addAll(list);
			}
			
			result = children.size();
			
		} else {
			// Other categories delegate to the document and return its count; without a document
			// the result is 0.
			if ( document != null )
				result = document.loadCategory(this);
		}
		
		return result;
	}

}
