/*
 * Single shared registry of open note stores, plus the current store, category and note, reached
 * through the lazily created instance. openStore and createStore initialise a NoteStore with the
 * static Android context, so setContext must run first. They then record the store in both the
 * stores list and storeMap and make it current, and closeStore removes it from both. setAutoSync
 * and setPeriodicSync start and stop java.util.Timer threads whose tasks run on those timers' own
 * threads every 5 minutes or every 30 seconds.
 */
package com.zenrilor.note.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 笔记总管
 * 单实例
 * 此类管理当前的笔记文档，子分类，笔记对象
 *
 */
public final class NoteManager {
	private static NoteManager instance = null;
	
	static Context context = null; //应用程序上下文
	
	private Timer syncTimer = null; //自动同步的定时器
	
	private Timer periodicTimer = null;
	
	//是否自动同步
	private boolean autoSync = false;
	
	private NoteStore defaultStore = null; //默认的yns文件
	
	private NoteStore currentStore = null; //当前选中的笔记文档
	
	private NoteCategory currentCategory = null; //当前的category
	
	private TagNote settings = null; //设置标签
	
	private Note currentNote = null; //当前的笔记
	
	private List stores = new ArrayList(); // 笔记文档的列表
	
	/**
	 * Maps a key to an open store so that opening it again reuses it; openStore keys by store
	 * folder name, createStore by full path.
	 */
	private HashMap storeMap = new HashMap();
	
	protected NoteManager() {
	}
	
	/**
	 * 返回单实例
	 * @return
	 */
	public static NoteManager getInstance() {
		if ( instance == null )
			instance = new NoteManager();
		return instance;
	}
	
	public static void setContext(Context ctx) {
		context = ctx;
	}
	
	/**
	 * 获取上次登录用户名称
	 * @return
	 */
	public static String getLastUser() {
		// Reads the default shared preferences, so the static context must already be set; an
		// absent value gives "".
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String result = "";
		result = settings.getString("lastUser", "");
		return result;
	}
	
	/**
	 * 获取上次登录用户的密码
	 * @return
	 */
	public static String getLastUserPasswd() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String result = "";
		result = settings.getString("lastUserPasswd", "");
		return result;
	}

	/**
	 * 打开Store并加入到内存中, storeFileName为本地文件路径
	 * @return
	 */
	public final NoteStore openStore(String storeFileName) {
		// For example, /sdcard/notes/work/index.yns loses the 10 characters of /index.yns to give
		// /sdcard/notes/work, and the key becomes work; any other path is its own key.
		String key = storeFileName;
		//如果路径名称是以index.yns结尾，则截取上层目录名称作为key
		if ( storeFileName.endsWith("index.yns") ) {
			String temp = storeFileName.substring(0,storeFileName.length()-10);
			key = temp.substring(temp.lastIndexOf("/")+1);
		}
		NoteStore result = null;
		//如果存在了，则直接使用
		if ( storeMap.containsKey(key) ) {
			// A cached store is returned as is and does not become the current store.
			Log.d("loadStore from cache ",storeFileName);
			result = (NoteStore)storeMap.get(key);
			return result;
		}
		
		NoteStore store = new NoteStore();
		// Only a store whose init succeeds is loaded and registered; otherwise null is returned
		// and nothing is kept.
		if ( store.init(context, storeFileName) ) {
			store.load();
			stores.add(store);
			storeMap.put(key, store);
			result = store;
			currentStore = store;
		} else
			result = null;
		
		return result;
	}
	

	public final void setCurrentCategory(NoteCategory c) {
		currentCategory = c;
	}

	public final NoteCategory getCurrentCategory() {
		return currentCategory;
	}

	public final void setCurrentStore(NoteStore ds) {
		currentStore = ds;
	}

	/**
	 * 获取当前存放文档的Store
	 * @return
	 */
	public final NoteStore getCurrentStore()
	{
		return currentStore;
	}
	
	

	public final boolean closeStore(NoteStore ds) {
		// The database is closed even when the store is not registered, in which case false is
		// returned.
		ds.closeDb();
		if ( stores.contains(ds) ) {
			stores.remove(ds);
			//删除map中的
			Iterator iter = storeMap.entrySet().iterator();
			// storeMap is searched by identity for this store's key, and the first match is
			// removed.
			String key = null;
			while (iter.hasNext()) {
				Map.Entry pair = (Map.Entry) iter.next();
				if ( ds == pair.getValue() ) {
					key = (String) pair.getKey();
					break;
				}
			}
			//删除数据
			if ( key!= null )
				storeMap.remove(key);
			//删除currentStore
			if ( currentStore == ds ) {
				// If the closed store was current, the first remaining store becomes current; with
				// none left, currentStore still refers to the closed store.
				if ( stores.size() > 0 )
					currentStore = (NoteStore) stores.get(0);
			}
			ds = null;
			return true;
		} else
			return false;
	}
	
	
	public final List getStores() {
		return this.stores;
	}
	
	/**
	 * 创建新的文档
	 * @param fullPath
	 * @return
	 */
	public final NoteStore createStore(String fullPath) {
		NoteStore store = new NoteStore();
		if ( store.init(context, fullPath)) {
			stores.add(store);
			storeMap.put(fullPath, store);
			currentStore = store;
		} else
			store = null;
		return store;
	}
	
	
	public final void setAutoSync(boolean b) { 
		autoSync = b;
		
		if ( autoSync== true ) {
			if ( syncTimer == null ) {
				syncTimer = new Timer();
			// The first run is after 1 s, then every 300000 ms (5 min). The task is scheduled only
			// when the timer is created, so repeated calls do not add more.
			syncTimer.scheduleAtFixedRate(new  AutoSaveTask(this), 1000, 5*60*1000);
			}
		} else {
			if ( syncTimer != null ) {
				syncTimer.purge();
				syncTimer.cancel();
				syncTimer = null;
			}
		}
		
		// The periodic timer is shared with setPeriodicSync. It is started here only when the
		// auto_sync preference is true, and an existing timer is never rescheduled, so whichever
		// method creates it first decides its task.
		if ( autoSync == true ) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			Boolean bvalue = false ;
			if ( settings.contains("auto_sync") == true ) {
				bvalue = settings.getBoolean("auto_sync", false);
			}
			if ( bvalue == true ) {
				if ( periodicTimer == null ) {
					periodicTimer = new Timer();
				periodicTimer.scheduleAtFixedRate(new AutoSyncTask(this), 1000, 30*1000);
				}
			} else {
				if ( this.periodicTimer != null ) {
					periodicTimer.purge();
					periodicTimer.cancel();
					periodicTimer = null;
				}
			}
		} else {
			if ( this.periodicTimer != null ) {
				periodicTimer.purge();
				periodicTimer.cancel();
				periodicTimer = null;
			}
		}
	}
	
	public final void setPeriodicSync(boolean b) {
		if ( b == true ) {
			// This is the same timer as in the auto_sync branch of setAutoSync; if that branch
			// already created it, no PeriodicSyncTask is added.
			if ( periodicTimer == null ) {
				periodicTimer = new Timer();
			periodicTimer.scheduleAtFixedRate(new PeriodicSyncTask(this), 1000, 30*1000);
			}
		} else {
			if ( periodicTimer != null ) {
				periodicTimer.purge();
				periodicTimer.cancel();
				periodicTimer = null;
			}
		}
	}
	
	public final boolean isAutoSync() {
		return autoSync;
	}

}
