/*
 * Note model whose HTML body is loaded lazily and kept in the owning document's cache under the
 * note title. While flag bit 1 (not yet loaded) or bit 8 (read from filePath) is set, setIndexHtml
 * and getHtml go through that cache, and a cache miss reads the index.htm entry of the note's .ynf
 * zip. Otherwise the indexHtml field holds the text. Properties are a string map that falls back
 * to document settings and round-trips through JSON, and save hands the note to its document.
 */
package com.zenrilor.note.core;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class Note extends NoteItem {

	private String rootPath; //资源存储的跟目录

	private String tag;

	/**
	 * Bits are only added through addFlags and nothing in this class clears one, so once bit 1 is
	 * set the HTML stays on the cache path.
	 */
	private int flags = 1; //1表示 indexHtml字段还没有载入，8表示从filePath读取
	private String indexHtml = "";  //笔记的标题和正文内容，html格式，用来显示。
	private String content = "";	//笔记的正文信息
	
	private String owner;	//笔记归属的用户账号
	
	private String filePath; //笔记的文件路径
	
	private String name;	//笔记文件名
	
	private int count;
	
	private HashMap properties = null; //笔记属性表
	
	private int order; //用于列表排序
	
	/**
	 * 设置笔记的html内容，需从磁盘载入时存放在文档缓存中
	 */
	public final void setIndexHtml(String indexHtml) {
		// With bit 1 or 8 the text goes to the document cache so getHtml finds it without a disk
		// read; an existing holder is updated in place.
		if ((flags&1)!=0 || (flags&8)!=0) {
			if ( document != null ) {
				IndexHolder holder = document.getCacheItem(title);
				if ( holder != null)
					holder.setText(indexHtml);
				else {
					// An empty title cannot serve as a cache key, so the text stays in the field,
					// which loadIndexHtml returns for untitled notes.
					if ( !title.isEmpty() ) {
						holder = new IndexHolder();
						holder.setText(indexHtml);
						this.document.cacheItem(title, holder);
					} else
						this.indexHtml = indexHtml;
				}
			}
		}else this.indexHtml = indexHtml;
	}

	/**
	 * 返回笔记的文档内容.html格式
	 */
	public final String getHtml() {
		// Cache first; a miss falls through to loadIndexHtml, which fills the cache when the read
		// succeeds. The document must be set.
		IndexHolder holder = this.document.getCacheItem(title);
		if ( holder != null) return holder.getText();
		
		return loadIndexHtml(); //加载索引内容
	}
	
	private String loadIndexHtml() {
		// For example, root path /data/r and title abc give /data/r/notes/abc.ynf/; with bit 8 the
		// filePath field is used instead.
		String locator = this.document.getRootPath()+"/notes/"+this.title+".ynf/";
		//对于改为文件路径读取
		if ((this.flags&8)!=0)
			locator = filePath;
		String result = "";
		// Without bit 1 or 8, or without a title (setIndexHtml then keeps the text in the field), the
		// in-memory field is returned and no disk access happens.
		if (((flags&1)!=0 || (flags&8)!=0) && !title.isEmpty()) {
			File f = new File(locator);
			// A missing file, or any read or decode error, yields "" and caches nothing, so the
			// next getHtml tries the disk again.
			if ( f.exists() ) {
				try {
					// Only the index.htm entry of the zip archive is read, and it is decoded as
					// UTF-8.
					byte[] data = org.zeroturnaround.zip.ZipUtil.unpackEntry(f, "index.htm");
					result = new String(data,"UTF-8");
				    
				    IndexHolder h = new IndexHolder();
				    h.setText(result);
				    this.document.cacheItem(this.title, h);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else
			result = indexHtml;
		
		
		return result;
	}

	public final void addFlags(int flags) {
		this.flags |= flags; 
	}
	
	public final int getFlags() {
		return flags;
	}
	
	public final void setContent(String c) {
		if ( c == null )
			content = "";
		else
			content = c;
	}
	
	public final String getContent() {
		return content;
	}
	
	/**
	 * A key in the note's own map wins over the document setting of the same name.
	 */
	public final String getProperty(String key) {
		String result = "";
		if ( properties !=null  && properties.containsKey(key) )
			result = properties.get(key).toString();
		else {
			result = document.getSetting(key);
		}
		return result;
	}
	
	public final void putProperty(String key,String value) {
		if ( properties == null )
			properties = new HashMap();
		properties.put(key, value);
	}
	
	public final void setTag(String tag) {
		this.tag = tag;
	}
	
	@Override
	public final String getIconPath() {
		// An unset icon falls back to the document's ynote_icon setting, or to the built-in
		// :/zenrilor.png when there is no document.
		if ( iconPath.isEmpty() ) {
			if ( document != null )
				return document.getSetting("ynote_icon");
			else
				return ":/zenrilor.png";
		}
		return super.getIconPath();
	}

	/**
	 * 加载JSON格式的属性数据
	 */
	public final void loadProperties( String json) {
		// Keys are merged into the existing map and overwrite equal keys; each value is stored in
		// its toString form, so nested JSON becomes JSON text.
		if ( !json.isEmpty() ) {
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
	
	public final String toJsonProperties() {
		String result = "";
		// Gives "" when there are no properties, which loadProperties skips, so the two
		// round-trip.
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
	
	public final void setOwner(String b) {
		this.owner = b;
	}
	
	public final boolean save(boolean saveHtml) {
		boolean result = false;
		
		// A note backed by filePath (bit 8) reports success without writing anything; without a
		// document the result is false.
		if ( (flags&8)!=0 )
			return true;
		
		if ( document != null ) {
			result = document.saveNote(this.title, this, saveHtml);
		}
		
		return result;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final void setName(String n) {
		this.name = n;
	}
	
	public final String getName() {
		return this.name;
	}
	
	/**
	 * md5 of the html last written to the .ynf, kept in the name field.
	 */
	public final String getHash() {
		return this.name;
	}
	
	public final String getFileId() {
		return getUid();
	}
	
	public final void setOrder(int v) {
		this.order = v;
	}
	
	public final void setRootPath(String path) {
		this.rootPath = path;
	}
	
	public final String getRootPath() {
		return this.rootPath;
	}
}
