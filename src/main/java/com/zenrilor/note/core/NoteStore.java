/*
 * Stores a notebook as one SQLite index file (index.yns) under a root folder plus one zip file per
 * note in notes/. It maps the note, category, relation, extdata, setting and history tables to
 * Note, NoteCategory and NoteSummary objects. Call init, then load, before the rest, because most
 * methods read dbHelper, settingsMap, categoryList, rootCategory or trashCategory. Notes and
 * categories are cached in memory, and the write methods evict or refresh the entries they change.
 * For sync, dumpHistory packs the recorded changes into a patch database and importPatch replays
 * such a patch.
 */
package com.zenrilor.note.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

import com.zenrilor.note.util.LruCache;
import com.zenrilor.note.util.Utils;

public final class NoteStore {
	/**
	 * Full path of the index file; init derives it as rootPath followed by "index.yns".
	 */
	private String storePath; //数据文件位置
	/**
	 * Store folder. After init it ends with "/", so paths built as rootPath + "/notes/..." contain
	 * a doubled slash, which the file system reads as one separator.
	 */
	private String rootPath;
	
	//应用程序上下文
	private Context context = null;
	
	//SQLite数据库助手类
	private NoteDatabase dbHelper = null;
	
	//顶级目录的对象实例
	private NoteCategory rootCategory = null;
	
	/**
	 * Synthetic Trash node that loadCategory rebuilds on every root load, with type 16 and a uid
	 * made from the current time. Its sortOrder holds the number of notes with noteflag 1. It
	 * exists only after load() has run, and moveNoteToTrash writes to it.
	 */
	private NoteCategory trashCategory = null;	
	/**
	 * Second view of the root; loadSettings and setSetting keep its uid, name and icon in step
	 * with rootCategory.
	 */
	private TagNote rootCategoryView = null;
	
	/**
	 * Flat list of the loaded categories with rootCategory at index 0, rebuilt by loadCategories.
	 * getCategory searches it linearly and hands out these instances, so within one load the same
	 * uid yields the same object.
	 */
	private List categoryList = null;
	
	private List noteList = null;
	
	private NoteCategory defaultCategory = null;
	private TagNote defaultRoot = null;
	private Note defaultNote = null;
	
	/**
	 * In-memory copy of the setting table, filled by loadSettings. It must be non-null before
	 * setSetting runs, or before getSetting meets a key.
	 */
	private HashMap settingsMap = null;
	private CloudSyncManager syncHelper = null;
	
	
	/**
	 * Prefix that init puts in front of relative root paths. With "/" as the value, an absolute
	 * path is kept as it is and a relative one gets "//" in front.
	 */
	public  static String  basePath="/";
	
	public static void noOp() {
	}
	
	/**
	 * Returns the categoryseq for a new note in category. Without an anchor note, or with one from
	 * another category, the result is one past the current maximum. max() always yields a row, and
	 * on an empty category getInt reads its NULL as 0, so the result is 1. With an anchor in this
	 * category, every later note moves up one slot so the slot just after the anchor is free.
	 */
	private int nextNoteSeq(NoteCategory category, Note root) {
		int result = 1;
		// A null category has no rows to number, so 1 is returned and nothing is written.
		if (category == null) {
			Log.e("getInsertNoteSeq", "null parent,virtaul category forbid insert");
			return 1;
		} else {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT max(categoryseq) FROM note  WHERE categoryId=?", new String[]{category.getUid()});
			int max = 1;
			if (cursor.moveToFirst()) {
				max = cursor.getInt(0);
			}
			cursor.close();
			int seq = max + 1;			
			// Example, seqs 1..5 with the anchor at 3: seq starts at 6, and notes 5 and 4 (walked
			// highest first) become 6 and 5. The result is then 4. Walking downward means each
			// value handed out is already free, so no two rows share a seq part-way through.
			if (root != null && category.getUid().equals(root.getRootPath())) {
				cursor = db.rawQuery("SELECT categoryseq FROM note WHERE uid = ? ", new String[]{root.getUid()});
				int seq1 = 1;
				if (cursor.moveToFirst()) {
					seq1 = cursor.getInt(0);
				}
				cursor.close();
				List selectedNotes = new ArrayList();
				selectedNotes.clear();
				cursor = db.rawQuery("SELECT uid FROM note WHERE categoryId =? and categoryseq>? order by categoryseq DESC", new String[]{root.getRootPath(), "" + seq1});
				if (cursor.moveToFirst()) {
					do {
						selectedNotes.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
				//排序号顺次后加
				Iterator noteIter = selectedNotes.iterator();
				while (noteIter.hasNext()) {
					String noteId = (String)noteIter.next();
					Cursor updateCursor = db.rawQuery("UPDATE note SET categoryseq=?  WHERE uid = ? ", new String[]{"" + seq, noteId});
					updateCursor.moveToFirst();
					updateCursor.close();
					seq--;
				}
				result = seq1 + 1;
			} else {
				result = seq;
			}
		}
		return result;
	}
	
	/**
	 * Inserts or replaces the category row and places it after its siblings. seq is one past the
	 * largest seq among rows whose parentUid equals getTitle3(); for the first child the NULL max
	 * reads as 0, giving seq 1. nameabbr receives the name as well. Returns true unless the
	 * database is closed or the INSERT yields a row.
	 */
	private boolean saveCategory(NoteCategory category) {
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			int seq = 1;
			Cursor cursor = db.rawQuery("SELECT max(seq) FROM category    WHERE parentUid=?", new String[]{"" + category.getTitle3()});
			if (cursor.moveToFirst()) {
				seq = cursor.getInt(0) + 1;
			}
			// The INSERT runs on the first move and yields no row.
			if (db.rawQuery("INSERT or REPLACE into category (uid,parentUid,name,icon,desc,seq,flag,nameabbr) values(?, ?,?,?,?,?,?,? )"
					, new String[]{category.getUid(), category.getTitle3(), category.getName(), category.getIconPath(), category.getDescription(), "" + seq, "" + category.getType(), category.getName()}).moveToFirst()) {
				result = false;
			}
			cursor.close();
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Rebuilds categoryList from every category row, then fills the tree below the root.
	 * rootCategory.loadChildren fills the top level, and loadCategory is then called for each
	 * top-level category and each of its children. rootCategory must already exist (loadSettings
	 * creates it), because it is put first in the list.
	 */
	private void loadCategories() {
		if (this.categoryList == null) {
			this.categoryList = new ArrayList();
		} else {
			this.categoryList.clear();
		}
		this.categoryList.add(this.rootCategory);
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM category ", null);
		if (cursor.moveToFirst()) {
			do {
				NoteCategory category = new NoteCategory();
				// Values are read by column position, with column 5 skipped, so they depend on the
				// column order that schema.sql gives the category table.
				category.setUid(cursor.getString(0));
				category.setTitle3(cursor.getString(1));
				category.setName(cursor.getString(2));
				category.setIconPath(cursor.getString(3));
				category.setDescription(cursor.getString(4));
				category.setType(cursor.getInt(6));
				category.setIconPath2(cursor.getString(7));
				category.setSortOrder(cursor.getInt(8));				
				category.loadProperties(cursor.getString(9));				
				category.setStore(this);
				this.categoryList.add(category);				
			} while (cursor.moveToNext());
		}
		
		
		// The children are resolved against the list just built, so this must come after the row
		// loop.
		this.rootCategory.loadChildren();
		Iterator topCategoryIter = this.rootCategory.getChildren().iterator();
		while(topCategoryIter.hasNext()) {
			NoteCategory topCategory= (NoteCategory) topCategoryIter.next();
			loadCategory(topCategory);
			Iterator categoryIter = topCategory.getChildren().iterator();
			while(categoryIter.hasNext()) {
				NoteCategory category= (NoteCategory) categoryIter.next();
				loadCategory(category);
			}
		}	
	}

	/**
	 * Set by load() and cleared by closeDb, replaceStore and fixOrphans, so load() does its work
	 * once per open.
	 */
	private boolean initialized;
	/**
	 * Normalises rootPath, derives storePath, creates the folder layout for a new store, obtains
	 * the database helper and builds fresh caches. Example: "docs/index.yns" becomes rootPath
	 * "//docs/" and storePath "//docs/index.yns". Settings and categories are not loaded, so
	 * load() must follow. A missing index file is only logged, so a new store also needs
	 * createDatabase. An existing helper is reused. Returns true when a helper is available.
	 */
	public final boolean init(Context context, String rootPath) {
		boolean result = false;
		this.context = context;
		if (rootPath.startsWith(basePath)) {
			this.rootPath = rootPath;
		} else {
			this.rootPath =  basePath+"/" + rootPath;
		}
		if (this.rootPath.endsWith("index.yns")) {
			this.rootPath = this.rootPath.substring(0, this.rootPath.length() - "index.yns".length());
		}
		if (!this.rootPath.endsWith("/")) {
			this.rootPath += "/";
		}
		this.storePath = this.rootPath + "index.yns";
		File storeDir=new File(this.rootPath);
		// Subfolders are created only when the root folder itself is new; prepareDirs later
		// recreates the missing ones except attachments.
		if (!storeDir.exists()) {
			storeDir.mkdirs();
			File assetsDir = new File(this.rootPath+"attachments");
			assetsDir.mkdir();
			File cacheDir = new File(this.rootPath+"cache");
			cacheDir.mkdir();
			File logsDir = new File(this.rootPath+"logs");
			logsDir.mkdir();
			File notesDir = new File(this.rootPath+"notes");
			notesDir.mkdir();
			File revisionsDir = new File(this.rootPath+"revisions");
			revisionsDir.mkdir();
			File thumbnailsDir = new File(this.rootPath+"thumbnails");
			thumbnailsDir.mkdir();
		}		
		Log.i("initDb", this.rootPath);
		File storeFile=new File(this.storePath);
		if(!storeFile.exists()) 
			Log.e("storeFile error",this.storePath);
		if (this.dbHelper == null) {
			this.dbHelper=NoteDatabase.getInstance(context, storePath);
		}
		// The caches are replaced on every init, so anything cached before a replaceStore is
		// dropped. noteCache has no size limit; the LruCache instances are built with 50, 10 and
		// 500.
		this.noteCache = new HashMap();
		this.categoryCache = new LruCache(50);
		this.entryCache = new  LruCache(10);
		this.attachmentCache = new  LruCache(500);
		if (this.dbHelper != null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Creates the tables from schema.sql and fills them from data.sql in the assets.
	 */
	public final boolean createDatabase() {
		// Statements in schema.sql are separated by ";;;", so one statement may itself contain
		// ';'. data.sql holds one statement per line. Each statement runs through rawQuery and
		// moveToFirst, and the result is true only if some statement returned a row. schema.sql is
		// decoded as UTF-8 and data.sql with the platform default charset. An IOException ends the
		// run and returns the result reached so far.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			InputStream schemaStream = this.context.getResources().getAssets().open("schema.sql");
			char[] buffer = new char[2048];
			Reader reader = new InputStreamReader(schemaStream, "UTF-8");
			StringBuilder builder = new StringBuilder();
			while (true) {
				int read = reader.read(buffer);
				if (read < 0) {
					break;
				}
				builder.append(buffer, 0, read);
			}
			String schema = builder.toString();
			reader.close();
			schemaStream.close();
			String[] sqls = schema.split(";;;");
			result = false;
			for (int idx = 0; idx < sqls.length; idx++) {
				String sql = sqls[idx];
				if (!sql.trim().isEmpty() && db.rawQuery(sql, null).moveToFirst()) {
					result = true;
				}
			}
			InputStream dataStream = this.context.getResources().getAssets().open("data.sql");
			BufferedReader dataReader = new BufferedReader(new InputStreamReader(dataStream));
			while (true) {
				String line = dataReader.readLine();
				if (line == null) {
					dataReader.close();
					return result;
				}
				String sql = line.trim();
				if (sql.length() > 0 && db.rawQuery(sql, null).moveToFirst()) {
					result = true;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Soft delete: sets noteflag to 1, which refreshNoteCount and the normal listings exclude and
	 * the Trash listing selects. The UPDATE yields no row, so the success branch is the normal
	 * path. It drops the cached Note so the next getNote rereads the flag, recounts the note's
	 * category and stores the trashed total in trashCategory. load() must have run so that
	 * trashCategory exists. Returns false for a null note.
	 */
	public final boolean moveNoteToTrash(Note note) {
		if (note == null) {
			return false;
		} else {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			boolean result = false;
			Cursor cursor = db.rawQuery("UPDATE note SET noteflag = 1 where uid = ?", new String[]{note.getUid()});
			if (!cursor.moveToFirst()) {
				result = true;
				if (this.noteCache.containsKey(note.getUid())) {
					this.noteCache.remove(note.getUid());
				}
				NoteCategory category = this.getCategory(note.getRootPath(), false);
				if(category!=null)
					refreshNoteCount(category);
				Cursor countCursor = db.rawQuery("SELECT count(*) FROM note WHERE noteflag =1 ", new String[]{});
				if (countCursor.moveToFirst()) {
					int pos = countCursor.getInt(0);
					this.trashCategory.setSortOrder(pos);
				}
				countCursor.close();
			}
			cursor.close();
			return result;
		}
	}
	
	/**
	 * Moves what next to where, inside where's category, by renumbering categoryseq. With place
	 * true it takes the slot just above where's seq; with place false it takes where's own slot.
	 * The notes from that point on move up one, highest first, starting at max+1. Returns false
	 * only when either note's category cannot be resolved.
	 */
	public final boolean moveNote(Note what, Note where, boolean place) {
		NoteCategory fromCategory = this.getCategory(what.getRootPath(), false);
		NoteCategory toCategory = this.getCategory(where.getRootPath(), false);
		if ((fromCategory == null) || (toCategory == null)) {
			return false;
		}
		
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int toSeq = 1;
		Cursor cursor = db.rawQuery("SELECT categoryseq FROM note WHERE uid = ? ", new String[]{where.getUid()});
		if (cursor.moveToFirst()) {
			toSeq = cursor.getInt(0);
		}
		cursor.close();

		int endSeq = 1;
		cursor = db.rawQuery("SELECT max(categoryseq) FROM note    WHERE categoryId=?", new String[]{where.getRootPath()});
		if (cursor.moveToFirst()) {
			endSeq = cursor.getInt(0);
		}
		cursor.close();
		// Example, seqs 1..5 with where at 3: seq starts at 6. With place true, notes 5 and 4
		// become 6 and 5 and what gets 4. With place false, notes 5, 4 and 3 become 6, 5 and 4 and
		// what gets 3. If what is among the shifted notes, its value is overwritten at the end.
		int seq = endSeq + 1;
		
		List selectedNotes = new ArrayList();
		selectedNotes.clear();
		String sql = "";
		if (place) {
			//置后
			sql = "SELECT uid FROM note WHERE categoryId = ? and categoryseq>? order by categoryseq DESC";
		}
		else {
			//置前
			sql = "SELECT uid FROM note WHERE categoryId = ? and categoryseq>=? order by categoryseq DESC";
		}
		cursor = db.rawQuery(sql, new String[]{where.getRootPath(), toSeq + ""});
		if (cursor.moveToFirst()) {
			do {
				selectedNotes.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		//排序号顺次后加
		Iterator noteIter = selectedNotes.iterator();
		while (noteIter.hasNext()) {
			String noteId = (String)noteIter.next();
			Cursor updateCursor = db.rawQuery("UPDATE note SET categoryseq=?  WHERE uid = ? ", new String[]{seq + "", noteId});
			updateCursor.moveToFirst();
			updateCursor.close();
			seq--;
		}
		
		//如果移动前和移动后都在同一个目录，仅仅修改categoryseq值
		if (fromCategory == toCategory) {
			String noteId = what.getUid();
			Cursor updateCursor = db.rawQuery("UPDATE note SET categoryseq=?  WHERE uid = ? ", new String[]{seq + "", noteId});
			updateCursor.moveToFirst();
			updateCursor.close();
			return true;
		}
		
		// Reparents the note to where's category and gives it the freed slot.
		cursor = db.rawQuery("UPDATE note SET categoryId=? ,categoryseq=?  WHERE uid = ? ", new String[]{where.getRootPath(), seq + "",what.getUid()});		
		cursor.moveToFirst();
		cursor.close();
		return true;
	}
	
	/**
	 * Creates the note row and files it under category, or under the root when category is null.
	 * It then caches the Note, recounts the category and makes sure a note file exists by copying
	 * the blank_note.zip asset. An empty uid is replaced by a random UUID, so getUid must not be
	 * null. The content column is left empty and digest receives note.getContent(). Returns false
	 * for a null note, a closed database or a failed insert (db.insert returns -1).
	 */
	public final boolean insertNote(Note note, NoteCategory category, Note after) {
		if (note == null) {
			return false;
		} else {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				if (note.getUid().isEmpty()) {
					note.setUid(UUID.randomUUID().toString());
				}

				ContentValues values = new ContentValues();
				values.put("uid", note.getUid());
				values.put("contenttype", Integer.valueOf(1));
				values.put("content", "");
				values.put("title", note.getTitle());
				if (category != null) {
					values.put("categoryId", category.getUid());
				} else {
					category = this.rootCategory;
					values.put("categoryId", this.rootCategory.getUid());
				}
				values.put("digest", note.getContent());
				values.put("style", note.toJsonProperties());
				if (db.insert("note", null, values) >= 0L) {
					this.noteCache.put(note.getUid(), note);
					db = this.dbHelper.getWritableDatabase();
					Cursor cursor = null;
					// Categories with type bit 1 hold their notes through relation rows (startUid
					// = category, endUid = note, flag 0) instead of categoryId. max() always
					// returns a row, so a missing link shows up as a NULL first column, not as an
					// empty cursor.
					if ((category.getType() & 1) > 0) {
						cursor = db.rawQuery("SELECT max(seq) FROM relation   WHERE startUid=? and endUid=?"
								, new String[]{category.getUid(), note.getUid()});
						if (!cursor.moveToFirst() || cursor.isNull(0)) {
							cursor = db.rawQuery("SELECT max(seq) FROM relation    WHERE startUid=?"
									, new String[]{category.getUid()});

							// The order is one past the category's largest relation seq; with no
							// links yet, getInt reads the NULL as 0 and the order becomes 1.
							int order = 1;
							if (cursor.moveToFirst()) {
								order = cursor.getInt(0) + 1;
							}
							cursor.close();
							cursor = db.rawQuery("INSERT into relation (startuid,endUid,flag,seq) values(?,?,?,?)"
									, new String[]{category.getUid(), note.getUid(), "0", order + ""});
							if (cursor.moveToFirst()) {
								note.setOrder(order);
							}
							cursor.close();
						} else {
							cursor.close();
						}
					} else {
						// Ordinary categories order their notes by categoryseq, and after is the
						// anchor passed to nextNoteSeq.
						int pos = this.nextNoteSeq(category, after);
						// SQLite numbers the named :categoryseq parameter after the first '?', so
						// the three values bind to categoryId, categoryseq and uid in that order.
						cursor = db.rawQuery("UPDATE note SET  categoryId=?,categoryseq=:categoryseq WHERE uid = ?"
								, new String[]{category.getUid(), pos + "", note.getUid()});
						if (!cursor.moveToFirst()) {
							note.setRootPath(category.getUid());
							note.setOrder(pos);
						}

						cursor.close();
					}

					this.refreshNoteCount(category);
					
					// A failed copy is only logged, and the insert still returns true.
					String noteFilePath = this.getRootPath() + "/notes/" + note.getUid() + ".ynf";
					File noteFile=new File(noteFilePath);
					if(!noteFile.exists()) {
						try {
		                	FileUtils.copyInputStreamToFile(context.getAssets().open("blank_note.zip"), noteFile);
		                } catch (Exception ex) {
		                	Log.e("copyInputStreamToFile ", "" + ex.getMessage());
		                }
					}					
					return true;
				} else {
					Log.e("insertNote ", "sql error");
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Deletes the category row and, for relation categories, their relation rows. Notes filed by
	 * categoryId and child categories keep the removed uid until fixOrphans moves them to the
	 * root. Returns true when a category row was deleted.
	 */
	public final boolean deleteCategory(NoteCategory category) {
		if (category == null) {
			return false;
		} else {
			boolean result = false;
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			if (db.delete("category", "uid=?", new String[]{category.getUid()}) > 0L) {
				result = true;
			}	
			if ((category.getType() & 1) > 0) {
				Cursor cursor = db.rawQuery("DELETE FROM relation WHERE startUid= ?", new String[]{category.getUid()});
				if (cursor.moveToFirst()) {
					result = true;
				}
				cursor.close();
			}
			return result;
		}
	}
	
	/**
	 * Returns the cached Note for uuid, or else builds one from the note row and caches it.
	 * Returns null when no row matches or the database is closed. Cached instances are shared, so
	 * later getNote calls see changes made by callers until the note is evicted by
	 * moveNoteToTrash, restoreNotes, listNotes, closeDb or importPatch.
	 */
	public final Note getNote(String uuid) {
		Note result = null;
		if (this.noteCache.containsKey(uuid)) {
			result = (Note)this.noteCache.get(uuid);
		}else {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT * FROM note WHERE uid = ? ", new String[]{uuid});
				if (cursor.moveToFirst()) {
					result = new Note();
					// Values are read by column position, with column 10 skipped, so they depend
					// on the column order of the note table.
					result.setUid(cursor.getString(0));
					result.setContent(cursor.getString(1));
					result.setIndexHtml(cursor.getString(2));
					result.setTitle(cursor.getString(3));
					result.addFlags(cursor.getInt(4));
					result.loadProperties(cursor.getString(5));
					result.setRootPath(cursor.getString(6));
					result.setOrder(cursor.getInt(7));
					result.setTag(cursor.getString(8));
					result.setOwner(cursor.getString(9));
					result.setName(cursor.getString(11));
					result.setCount(cursor.getInt(12));
					result.setStore(this);
					this.noteCache.put(uuid, result);
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Writes the note's HTML into its zip file when needed, then updates title, digest, style,
	 * hash and modifytime in the row whose uid is key. The file is rewritten only when saveEntry
	 * is true, the note has flag bit 1, and the file is missing or md5 of getHtml differs from
	 * getHash. The UPDATE yields no row, so a true result means the index.htm entry was replaced
	 * and renamed into place.
	 */
	public final boolean saveNote(String key, Note note, boolean saveEntry) {
		if (note == null) {
			return false;
		} else {
			boolean result = false;
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				boolean dirty = false;
				String oldHash = "" + note.getHash();
				String hash = "";
				String path = this.getRootPath() + "/notes/" + note.getUid() + ".ynf";
				File noteFile=new File(path);
				if ((note.getFlags() & 1) != 0) {
					if (!noteFile.exists()) {
						dirty = true;
					} else {
						try {
							hash = Utils.md5(note.getHtml());
						} catch (Exception ex) {
							ex.printStackTrace();
							dirty = true;
						}
						if (hash.compareTo(oldHash) != 0) {
							dirty = true;
						}
					}
				}
				
				if (saveEntry && dirty) {
					String html = note.getHtml();
					if (!noteFile.exists()) {
						try {
		                	FileUtils.copyInputStreamToFile(context.getAssets().open("blank_note.zip"), noteFile);
		                } catch (Exception ex) {
		                	ex.printStackTrace();
		                }						 
					}
					// The new archive is written to path + ".tmp" and only then renamed over the
					// note file, so a failed replaceEntries leaves the old file untouched.
					try {						
						File destFile=new File(path);
						File tmpFile=new File(path+".tmp");
						byte[] bytes = html.getBytes();
		            	result = org.zeroturnaround.zip.ZipUtil.replaceEntries(destFile, new org.zeroturnaround.zip.ZipEntrySource[]{new org.zeroturnaround.zip.ByteSource("index.htm", bytes)}, tmpFile);
						if (result) {
							result = tmpFile.renameTo(destFile);
						} else {
							Log.e("replaceEntry failed:", destFile.getAbsolutePath());
						}
						if(!result) {
							Log.e("saveContent failed:", destFile.getAbsolutePath());
						}
					}catch(Exception ex) {
						Log.e("note create error:", path);
						ex.printStackTrace();
					}
					note.setName(Utils.md5(html));
				}
				
				//更新
				Cursor cursor = db.rawQuery("UPDATE note SET modifytime=DATETIME('NOW'),title=?,digest=?,style=?,hash=? WHERE uid = ? "
						, new String[]{"" + note.getTitle(), "" + note.getContent(), "" + note.toJsonProperties(), "" + note.getHash(), "" + key});
				if (cursor.moveToFirst()) {
					result = true;
				}
				cursor.close();
			}
			return result;
		}
	}
	
	/**
	 * Saves category under uid. A root-type category (bit 2) is stored only as the root_name and
	 * root_icon settings. An empty uid, or a uid with no row, inserts through saveCategory, which
	 * uses category.getUid(). Otherwise the row selected by uid is updated, and true is returned
	 * because the UPDATE yields no row.
	 */
	public final boolean updateCategory(String uid, NoteCategory category) {
		if (category == null) {
			return false;
		} else {
			boolean result = false;
			if ((category.getType() & 2) != 0) {
				this.setSetting("root_name", category.getName());
				this.setSetting("root_icon", category.getIconPath());
				result = true;
			} else if (uid.isEmpty()) {
				result = this.saveCategory(category);
			} else {
				SQLiteDatabase db = this.dbHelper.getWritableDatabase();
				if (db.isOpen()) {
					boolean rec = false;
					Cursor cursor = db.rawQuery("SELECT * FROM category WHERE uid = ?", new String[]{uid});
					if (!cursor.moveToFirst()) {
						rec = true;
					}
					cursor.close();
					if (rec) {
						result = this.saveCategory(category);
					} else {
						cursor = db.rawQuery("UPDATE category set  parentUid=?,name=?,icon=?,desc=?,flag=?,style=? WHERE uid = ?"
								, new String[]{category.getTitle3(), category.getName(), category.getIconPath(), "" + category.getDescription(), "" + category.getType(), "" + category.getStyle(), uid});
						// The UPDATE runs on the first move and yields no row.
						if (!cursor.moveToFirst()) {
							result = true;
						} else {
							result = false;
						}
						cursor.close();
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Stores object in categoryCache under uid for getCacheItem; always returns true.
	 */
	public final boolean cacheItem(String uid, IndexHolder object) {
		this.categoryCache.put(uid, object);
		return true;
	}
	
	/**
	 * Links src under dest with a flag 1 relation row, placed after dest's existing links (seq =
	 * largest + 1, or 1 when there are none). listLinkedCategories reads flag 1 rows back as
	 * linked categories; insertNote writes flag 0 rows for notes.
	 */
	public final boolean insertRelation(String dest, String src) {
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT max(seq) FROM relation    WHERE startUid=?"
					, new String[]{dest});
			int max = 1;
			if (cursor.moveToFirst()) {
				max = cursor.getInt(0) + 1;
			}
			cursor.close();
			cursor = db.rawQuery("INSERT INTO relation(startUid,endUid,flag,seq) VALUES (?, ?,?,?)"
					, new String[]{dest, src, "1", max + ""});
			if (!cursor.moveToFirst()) {
				result = false;
			}
			cursor.close();
			return result;
		} else {
			return false;
		}
	}
	
	/**
	 * Clears noteflag for the note uid what, or for every trashed note when what is null or empty.
	 * Each note is evicted from noteCache and then reread through getNote so its category, forced
	 * fresh from the database, can be recounted. The UPDATE yields no row, so the recount branch
	 * is the normal path. Always returns 0.
	 */
	public final int restoreNotes(String what) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			List selectedNotes = new ArrayList();
			selectedNotes.clear();
			if (what != null && !what.isEmpty()) {
				selectedNotes.add(what);
			} else {
				Cursor cursor = db.rawQuery("SELECT uid FROM note WHERE noteflag = 1", new String[0]);
				if (cursor.moveToFirst()) {
					do {
						selectedNotes.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			Iterator noteIter = selectedNotes.iterator();
			while (noteIter.hasNext()) {
				String noteId = (String)noteIter.next();
				Cursor updateCursor = db.rawQuery("UPDATE note SET noteflag = 0 where uid = ?", new String[]{noteId});
				boolean updated = false;
				if (updateCursor.moveToFirst()) {
					updated = true;
				}
				updateCursor.close();
				this.noteCache.remove(noteId);
				if (!updated) {
					NoteCategory category = this.getCategory(this.getNote(noteId).getRootPath(), true);
					if (category != null) {
						this.refreshNoteCount(category);
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Recounts the notes shown in category, leaving out trashed ones (noteflag 1), and stores the
	 * number in the category's sortOrder and in the noteNum column. Type bit 8 always counts 0,
	 * bit 1 counts notes linked through relation rows, and other categories count by categoryId.
	 * The row is written only when the number changed, so an unchanged count causes no write.
	 */
	public final void refreshNoteCount(NoteCategory category) {
		if (category != null) {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			int num = 0;
			if (category != null
					&& !category.getUid().isEmpty()) {
				if ((category.getType() & 8) > 0) {
					num = 0; 
				} 
				else if ((category.getType() & 1) > 0) {
					Cursor cursor = db.rawQuery("SELECT count(*) FROM note where uid in ( select endUid FROM relation WHERE startUid = ? ) and noteflag != 1 "
							, new String[]{category.getUid()});
					if (cursor.moveToFirst()) {
						num = cursor.getInt(0);
					}
				} else {
					Cursor cursor = db.rawQuery("SELECT count(*) FROM note WHERE categoryId =? and noteflag != 1 "
							, new String[]{category.getUid()});
					if (cursor.moveToFirst()) {
						num = cursor.getInt(0);
					}					
				}
			} else {
				num = 0;
			}
			if(num!=category.getSortOrder()) {
				category.setSortOrder(num);
				db = this.dbHelper.getReadableDatabase();
				Cursor  cursor = db.rawQuery("UPDATE category SET noteNum=?  WHERE uid = ? ", new String[]{num+"",category.getUid()});
				cursor.moveToFirst();
			}
		}
	}
	
	/**
	 * Loads settings and then categories, once per open. loadSettings must come first because it
	 * creates rootCategory, which loadCategories puts at the head of the list. Returns false
	 * without doing anything when the store is already loaded.
	 */
	public final boolean load() {
		if(!initialized) {
			loadSettings();
			loadCategories();
			initialized=true;
		}
		else 
			return false;
		return true;
	}
	
	/**
	 * Deletes the links whose startUid is src and endUid is dest, whatever their flag. The
	 * argument order is the reverse of insertRelation's.
	 */
	public final boolean deleteRelation(String src, String dest) {
		boolean result = true;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("DELETE FROM relation WHERE startUid = ? and endUid= ?"
					, new String[]{src, dest});
			if (!cursor.moveToFirst()) {
				result = false;
			}
			cursor.close();
			return result;
		} else {
			return false;
		}
	}
	
	public final IndexHolder getCacheItem(String uid) {
		IndexHolder obj = (IndexHolder)this.categoryCache.get(uid);
		return obj;
	}
	
	/**
	 * Returns the notes shown for category, each resolved through getNote. Type bit 8 yields an
	 * empty list. Bit 1 lists linked notes by relation seq, highest first. The Trash type 0x10
	 * lists notes with noteflag 1, most recently modified first. Any other category lists its
	 * untrashed notes by categoryseq, highest first. A null category, or one with an empty uid,
	 * lists every untrashed note.
	 */
	public final List listNotes(NoteCategory category) {
		List noteList = new ArrayList();
		if (category != null && !category.getUid().isEmpty()) {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Cursor cursor;
			String noteId;
			Note note;
			if ((category.getType() & 8) <= 0) {
				if ((category.getType() & 1) > 0) {
					cursor = db.rawQuery("SELECT endUid FROM relation WHERE startUid =? order by seq  DESC "
							, new String[]{category.getUid()});
					if (cursor.moveToFirst()) {
						do {
							noteId = cursor.getString(0);
							note = this.getNote(noteId);
							noteList.add(note);
						} while (cursor.moveToNext());
					}
				} else if ((category.getType() & 0x10) > 0) {
					cursor = db.rawQuery("SELECT uid FROM note WHERE noteflag = 1 order by modifytime  DESC ", null);
					if (cursor.moveToFirst()) {
						do {
							noteId = cursor.getString(0);
							note = this.getNote(noteId);
							noteList.add(note);
						} while (cursor.moveToNext());
					}
				} else {
					cursor = db.rawQuery("SELECT uid FROM note WHERE categoryId =? and noteflag != 1 order by categoryseq  DESC "
							, new String[]{category.getUid()});
					if (cursor.moveToFirst()) {
						do {
							noteId = cursor.getString(0);
							note = this.getNote(noteId);
							// Here a note is hidden when bit 1 of its count is set, so counts 1
							// and 3 are both dropped. The all-notes branch below drops only a
							// count of exactly 1, so 3 stays there.
							if ((note.getCount() & 1) == 0) {
								noteList.add(note);
							}
						} while (cursor.moveToNext());
					}
				}
			}
		} else {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT uid FROM note WHERE  noteflag != 1 ", null);
			if (cursor.moveToFirst()) {
				do {
					String noteId = cursor.getString(0);
					Note note = this.getNote(noteId);
					if (note != null) {
						// Notes with count 1 are left out and also evicted from noteCache, so a
						// later getNote reads them again from the row.
						if (!noteList.contains(note)) {
							if (1 == note.getCount()) {
								this.noteCache.remove(noteId);
							} else {
								noteList.add(note);
							}
						}
					}
				} while (cursor.moveToNext());
			}
		}
		return noteList;
	}
	
	/**
	 * Clears noteCache and closes the database, retrying up to three times 100 ms apart while it
	 * still reports open. The helper is dropped only once the database is closed, so init or
	 * importPatch must obtain a new one before further use. initialized is reset so the next
	 * load() runs fully. Always returns true.
	 */
	public final boolean closeDb() {
		this.noteCache.clear();
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		for (int i=0;i<3 && db.isOpen();i++) {
			db.close();
			this.dbHelper.close();
			if(db.isOpen()) {
				try {
					Thread.sleep(100L);
				}
				catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (!db.isOpen()) {
			this.dbHelper = null;
			Log.i("YNoteStore", "closeDb OK.");
		}
		initialized=false;
		return true;
	}
	
	/**
	 * Counts every note row, trashed ones included.
	 */
	public final int countNotes() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		int result = 0;
		Cursor cursor = db.rawQuery("SELECT count(1) FROM note", null);
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		return result;
	}
	
	/**
	 * Updates the key's row if it exists, otherwise inserts one, then mirrors the value in
	 * settingsMap. root_name and root_icon are also copied to both root objects. root_id moves
	 * every category and note attached to the old root uid to the new one, renames the root
	 * objects and runs fixOrphans, which reloads the store. The result is true for root_id;
	 * otherwise it is true only when the write returned a row, which UPDATE and INSERT do not.
	 */
	public final boolean setSetting(String key, String value) {
		boolean result = false;
		if (key != null) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT value FROM setting WHERE key =?", new String[]{key});
			if (cursor.moveToFirst()) {
				cursor.close();
				cursor = db.rawQuery("UPDATE setting SET value = ?  where key = ?", new String[]{value, key});
				if (cursor.moveToFirst()) {
					result = true;
				} else {
					result = false;
				}
			} else if (db.rawQuery("INSERT into setting (key,value) values(?,?)"
					, new String[]{key, value}).moveToFirst()) {
				result = true;
			} else {
				result = false;
			}
			this.settingsMap.put(key, value);
			if (key.compareToIgnoreCase("root_name") == 0) {
				this.rootCategory.setName(value);
				this.rootCategoryView.setName(value);
			} else if (key.compareToIgnoreCase("root_icon") == 0) {
				this.rootCategory.setIconPath(value);
				this.rootCategoryView.setIconPath(value);
			} else if (key.compareToIgnoreCase("root_id") == 0) {
				try {
					cursor = db.rawQuery("UPDATE category SET  parentUid=?  WHERE parentUid =?"
							, new String[]{"" + value, "" + this.rootCategory.getUid()});
					if (!cursor.moveToFirst()) {
						Log.e("root_id update ", this.rootCategory.getUid() + "=>" + value);
					}
					cursor.close();
				}
				catch (Exception ex) {
					Log.e("Exception", "=>" + ex.getMessage());
				}
				cursor = db.rawQuery("UPDATE note SET  categoryId=?  WHERE categoryId = ?"
						, new String[]{"" + value, "" + this.rootCategory.getUid()});
				cursor.moveToFirst();
				cursor.close();
				this.rootCategory.setUid(value);
				this.rootCategoryView.setUid(value);
				this.settingsMap.put("root_id", value);
				fixOrphans();
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Refills node's children and returns how many it has. Type 0 and root-type (bit 2) nodes take
	 * child rows by parentUid, highest seq first, and resolve them through getCategory against
	 * categoryList. Bit 1 nodes delegate to their own loadChildren. Bit 8 nodes return 0 after the
	 * clear. Nodes of any other type are cleared and return their child count.
	 */
	public final int loadCategory(NoteCategory node) {
		int num = 0;
		node.clearChildren();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if ((node.getType() == 0) || ((node.getType() & 2) > 0)) {
			// The named :parentId parameter takes the single bound value.
			Cursor cursor = db.rawQuery("SELECT uid FROM category WHERE parentUid = :parentId order by seq DESC"
					, new String[]{node.getUid()});
			if (cursor.moveToFirst()) {
				do {
					String cateId = cursor.getString(0);
					NoteCategory category = this.getCategory(cateId, false);
					if (category != null) {
						node.addChild(category);
					}
				} while (cursor.moveToNext());
			}
			
			//添加“已删除”目录			
			if (this.rootCategory == node) {
				this.trashCategory = new NoteCategory();			
				String cateId="trash"+System.currentTimeMillis(); 
				this.trashCategory.setStore(this);
				this.trashCategory.setParent(this.rootCategory);
				this.trashCategory.setName("Trash");
				this.trashCategory.setUid(cateId);								
				this.trashCategory.setType(16);
				this.trashCategory.setIconPath(":/trash.png");
				cursor = db.rawQuery("SELECT count(*) FROM note WHERE noteflag =1 ", null);
				if (cursor.moveToFirst()) {
					int pos = cursor.getInt(0);
					this.trashCategory.setSortOrder(pos);
				}		
				this.rootCategory.addChild(this.trashCategory);
			}
		}
		else	if ((node.getType() & 1) > 0) {
			node.loadChildren();
		}
		else if ((node.getType() & 8) > 0) {
			return num;
		}
		
		num = node.getChildCount();
		return num;
	}
	
	
	/**
	 * Builds a NoteSummary from the extdata row by column position, with column 5 skipped. Returns
	 * null when no row matches or the database is closed.
	 */
	public final NoteSummary getAttachment(String uuid) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		NoteSummary result = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("SELECT * FROM extdata WHERE uid = ? ", new String[]{uuid});
			if (cursor.moveToFirst()) {
				result = new NoteSummary();
				result.setUid(cursor.getString(0));
				result.setName(cursor.getString(1));
				result.setTitle2(cursor.getString(2));
				result.setContent(cursor.getString(3));
				result.setSortOrder(cursor.getInt(4));
				result.setAlternateText(cursor.getString(6));
				result.setStore(this);
				cursor.close();
			} else {
				cursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Finds uuid in categoryList and returns that instance unless forceRefresh is set; uuid must
	 * not be null. Otherwise the row is reread into the listed instance, so holders of it see the
	 * new values, or into a new instance that is not added to the list. When no row exists, the
	 * listed instance or null is returned. loadCategories must have built the list first.
	 */
	public final NoteCategory getCategory(String uuid, boolean forceRefresh) {
		NoteCategory category = null;
		for(int idx=0;idx<this.categoryList.size();idx++) {
			if(uuid.compareTo(((NoteCategory)this.categoryList.get(idx)).getUid())==0) {
				category=((NoteCategory)this.categoryList.get(idx));
				break;
			}
		}
		
		if (!forceRefresh && category!=null ) {
			return category;
		}
		else {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("SELECT * FROM category WHERE uid = ? ", new String[]{uuid});
				if (cursor.moveToFirst()) {
					if (category == null) {						
						category = new NoteCategory();						
					}
					category.setUid(uuid);
					category.setTitle3(cursor.getString(1));
					category.setName(cursor.getString(2));
					category.setIconPath(cursor.getString(3));
					category.setDescription(cursor.getString(4));			
					category.setType(cursor.getInt(6));
					category.setIconPath2(cursor.getString(7));
					category.setSortOrder(cursor.getInt(8));					
					category.loadProperties(cursor.getString(9));
					category.setStore(this);
					cursor.close();										
				} else {
					cursor.close();					
				}
			}
		}
		return category;
	}
	
	/**
	 * Returns the cached value, or else reads the table; a missing key gives "". Values read from
	 * the table are not added to settingsMap.
	 */
	public final String getSetting(String key) {
		if (this.settingsMap.containsKey(key)) {
			return (String)this.settingsMap.get(key);
		} else {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT value FROM setting WHERE key =?", new String[]{key});
			String value = "";
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			} else {
				cursor.close();
				value = "";
			}
			return value;
		}
	}
	
	/**
	 * When rootPath is unset, falls back to the store_rootpath setting and then to storePath
	 * without its index.yns suffix, and keeps the result. The fallback reads settingsMap, so
	 * loadSettings must have run.
	 */
	public final String getRootPath() {
		if (this.rootPath == null || this.rootPath.isEmpty()) {
			this.rootPath = this.getSetting("store_rootpath");
			if (this.rootPath.isEmpty()) {
				this.rootPath = this.storePath;
				if (this.rootPath.endsWith("index.yns")) {
					this.rootPath = this.rootPath.substring(0, this.rootPath.length() - "index.yns".length());
				}
			}
		}
		return this.rootPath;
	}
	
	/**
	 * Returns the last folder name of the store root path.
	 */
	public final String getStoreName() {
		// Example: "/data/notes/" gives "notes". A path whose only slash is at index 0, such as
		// "/notes", comes back unchanged, slash included.
		String path = this.getRootPath();
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.lastIndexOf("/") > 0 ? path.substring(path.lastIndexOf("/") + 1) : path;
	}
	
	public final String getStorePath() {
		return this.storePath;
	}
	
	public final String getRootName() {
		return getStoreName();
	}
	
	public final String getPath() {
		return getRootPath();
	}
	
	public final String getValue(String key) {
		return getSetting(key);
	}
	
	public final int changeDBFile(String newStorePath) {
		return replaceStore(newStorePath);
	}
	
	public final List<NoteSummary> getAttachments(String noteId) {
		return listAttachments(noteId);
	}
	
	public final int addAttachment(String attachFileName, Note currentNote) {
		return attachFile(attachFileName, currentNote);
	}
	
	/**
	 * For relation categories (type bit 1), reads the flag 1 relation rows written by
	 * insertRelation as linked categories. It returns copies of type 4 whose parent is
	 * rootCategory and also adds each copy to rootCategory's children. Uids that don't resolve are
	 * skipped, and other category types yield an empty list. The named :categoryId parameter takes
	 * the single bound value.
	 */
	public final List listLinkedCategories(NoteCategory rootCategory) {
		List linked = new ArrayList();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if ((rootCategory.getType() & 1) > 0) {
			Cursor cursor = db.rawQuery("SELECT endUid FROM relation WHERE startUid =:categoryId  and flag = 1 order by seq  DESC", new String[]{rootCategory.getUid()});
			if (cursor.moveToFirst()) {
				do {
					NoteCategory category = this.getCategory(cursor.getString(0), false);
					if (category != null) {
						// The link is a copy, so the cached category keeps its own type and parent.
						NoteCategory cached = category;
						category = new NoteCategory();
						category.setStore(this);
						category.setUid(cached.getUid());
						category.setName(cached.getName());
						category.setIconPath(cached.getIconPath());
						category.setSortOrder(cached.getSortOrder());
						category.setParent(rootCategory);
						category.setType(4);
						linked.add(category);
						rootCategory.addChild(category);
					}

				} while (cursor.moveToNext());

			}
		}
		return linked;
	}
	
	/**
	 * Lists the type 6 extdata rows that attachFile writes, newest createtime first. It covers the
	 * note whose uid is bookId, or all notes when bookId is empty. Ids are collected first and
	 * then resolved through getAttachment, dropping any that no longer resolve. An empty list is
	 * returned when the database is closed.
	 */
	public final List listAttachments(String bookId) {
		List lst = new ArrayList();
		List result= new ArrayList();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor;
			if (bookId.isEmpty()) {
				cursor = db.rawQuery("SELECT uid FROM extdata WHERE type= ? order by createtime  DESC ", new String[]{"6"});
				if (cursor.moveToFirst()) {
					do {
						String uid = cursor.getString(0);
						lst.add(uid);
					} while (cursor.moveToNext());

				}
				cursor.close();
			} else {
				cursor = db.rawQuery("SELECT uid FROM extdata WHERE src = ? and type= ? order by createtime  DESC ", new String[]{bookId,"6"});
				if (cursor.moveToFirst()) {
					do {
						String uid = cursor.getString(0);
						lst.add(uid);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			Iterator iter = lst.iterator();
			while (iter.hasNext()) {
				String uid = (String)iter.next();
				NoteSummary item = this.getAttachment(uid);
				if (item != null) {
					result.add(item);
				}
			}

			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Copies the change history into a patch database in the cache folder and
	 * fills the given list with the changed note ids. Returns the patch path,
	 * or an empty string if there is no history.
	 */
	public final String dumpHistory(int version, List dirtyNotes) {
		boolean first = true;
		long startTime = System.currentTimeMillis();
		// store_ver must parse as an integer, because Integer.valueOf throws on an empty or
		// non-numeric value. Values of 0 or below are treated as 1.
		int storeVer = Integer.valueOf(this.getSetting("store_ver"));
		if (storeVer <= 0) {
			storeVer = 1;
		}
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from history", new String[0]);
		int count;
		if (cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		} else {
			count = 0;
		}
		String patchPath;
		// With nothing recorded, no patch is made: store_ver is raised to version if that is
		// higher, the file is vacuumed and "" is returned. This write goes straight to the table,
		// so settingsMap is not updated here.
		if (count <= 0) {
			if (version > storeVer) {
				Cursor updateCursor = db.rawQuery("update setting set  value=? where key='store_ver'", new String[]{"" + version});
				updateCursor.moveToFirst();
				updateCursor.close();
			}
			db.execSQL("VACUUM main");
			patchPath = "";
		} else {
			// The patch is named after the old and new versions. Example: with store_ver 3,
			// version 2 becomes 3, the path ends in cache/3.4 and the new store_ver is 4. Version
			// 7 would give cache/3.8 and store_ver 8.
			if (version <= storeVer) {
				version = storeVer;
			}
			patchPath = this.getRootPath() + "/cache/" + storeVer + "." + (version + 1);
			File patchFile = new File(patchPath);
			// A patch file left from an earlier run is detached in case it is still attached, then
			// deleted, so the CREATE TABLE ... AS copies below start from an empty file.
			if (patchFile.exists()) {
				try {
					db.execSQL("DETACH DATABASE 'patch'");
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("sql error:", ex.getMessage());
				}
				patchFile.delete();
			}
			try {
				int newVer = version + 1;
				Log.e("ATTACH", patchPath);
				// ATTACH runs before beginTransaction because SQLite rejects ATTACH inside a
				// transaction; DETACH likewise waits until after endTransaction.
				db.execSQL("ATTACH DATABASE ? AS 'patch'", new String[]{patchPath});
				db.beginTransaction();
				db.execSQL("create table patch.history as select * from history");
				db.execSQL("create table patch.setting as select * from setting");
				// Types 1 and 2 are the insert and update kinds in importPatch's replay. Their
				// note uids go into dirtyNotes once each, while noteIds keeps every occurrence,
				// duplicates included, joined with commas.
				Cursor noteCursor = db.rawQuery("SELECT uuid FROM history WHERE tablename = 'note' and type in (1,2)", new String[0]);
				String noteIds = "";
				dirtyNotes.clear();
				if (noteCursor.moveToFirst()) {
					do {
						String uid = noteCursor.getString(0);
						if (!dirtyNotes.contains(uid)) {
							dirtyNotes.add(uid);
						}
						if (first) {
							noteIds = noteIds + uid;
							first = false;
						} else {
							noteIds = noteIds + "," + uid;
						}
					} while (noteCursor.moveToNext());
				} else {
					noteIds = "";
				}
				// History is cleared in the same transaction as the copy. A failure rolls both
				// back and leaves the changes recorded for the next dump, though patchPath is
				// still returned.
				Cursor deleteCursor = db.rawQuery("delete from history", new String[0]);
				deleteCursor.moveToFirst();
				deleteCursor.close();
				Cursor insertCursor = db.rawQuery("insert into patch.setting (key,value)  values('dirtyNoteList',?)", new String[]{noteIds});
				insertCursor.moveToFirst();
				insertCursor.close();
				// The patch's setting table was copied before this bump, so its store_ver is
				// updated separately to match newVer.
				this.setSetting("store_ver", "" + newVer);
				Cursor updateCursor = db.rawQuery("update patch.setting set  value=? where key='store_ver'", new String[]{"" + newVer});
				updateCursor.moveToFirst();
				updateCursor.close();
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("sql error:", ex.getMessage());
			} finally {
				db.endTransaction();
			}
			try {
				db.execSQL("DETACH DATABASE 'patch'");
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("sql error:", ex.getMessage());
			}
			db.execSQL("VACUUM main");
			if (!patchFile.exists()) {
				Log.e("patchFileName not exist", patchPath);
			}
			Log.e("dumpHistory time:", "" + (System.currentTimeMillis() - startTime));
		}
		return patchPath;
	}
	
	/**
	 * Closes the store, keeps the current database as .bak and opens the given file in its place.
	 */
	public final int replaceStore(String newStorePath) {
		// The database must be closed before its file is renamed. closeDb also drops the helper,
		// so the init call below obtains a new one.
		this.closeDb();
		File backupFile = new File(this.storePath + ".bak");
		if (backupFile.exists()) {
			backupFile.delete();
		}
		File storeFile = new File(this.storePath);
		boolean renamed = storeFile.renameTo(backupFile);
		// If the rename fails, the current file is deleted instead, with up to ten tries 2 ms
		// apart. In either case the new file is then renamed into place.
		if (!renamed) {
			Log.e("backup db file error:", this.storePath);
			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(2L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				if (!renamed) {
					renamed = storeFile.delete();
				}
			}
		}
		new File(newStorePath).renameTo(storeFile);
		String path = this.getRootPath();
		// init reuses the current root path, and initialized is cleared so load() rereads settings
		// and categories from the new file. Always returns 0.
		if (!this.init(this.context, path)) {
			Log.e("initDb  error:", this.storePath);
		} else {
			initialized = false;
			if (this.load()) {
				Log.e("load db file succ:", this.storePath);
			} else {
				Log.e("load db file failed:", this.storePath);
			}
		}
		return 0;
	}
	
	/** Forgets the recorded changes (after a full snapshot holds them). */
	public final void clearHistory() {
		this.dbHelper.getWritableDatabase().execSQL("DELETE FROM history");
	}
	
	/**
	 * Trashed uids are collected before the rows are deleted, because they are still needed
	 * afterwards to delete each note's .ynf file. VACUUM then shrinks the database file. Always
	 * returns true.
	 */
	public final boolean emptyTrash() {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		List trashNotes = new ArrayList();
		trashNotes.clear();
		Cursor cursor = db.rawQuery("SELECT uid FROM note WHERE noteflag = 1", new String[0]);
		if (cursor.moveToFirst()) {
			do {
				trashNotes.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		cursor = db.rawQuery("DELETE FROM note  where noteflag = 1", new String[0]);
		cursor.moveToFirst();
		cursor.close();
		Iterator iter = trashNotes.iterator();
		while (iter.hasNext()) {
			String uid = (String) iter.next();
			new File(this.getRootPath() + "/notes/" + uid + ".ynf").delete();
		}
		db.execSQL("VACUUM main");
		return true;
	}
	
	/**
	 * Replays a patch written by dumpHistory into this store and returns what to fetch. entries
	 * gets every note touched by the patch history or listed in its dirtyNoteList, and queue gets
	 * the type 6 extdata uids it touched. Returns null when the file is missing or cannot be
	 * attached. Afterwards settings and categories are reloaded and the note and category caches
	 * emptied.
	 */
	public final TransferQueues importPatch(String patchPath) {
		TransferQueues queues = null;
		if (new File(patchPath).exists()) {
			if (this.dbHelper == null) {
				this.dbHelper = NoteDatabase.getInstance(context, storePath);
			}
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			int attach = 0;
			try {
				// A failed ATTACH may mean a 'patch' database is still attached from an earlier
				// run, so it is detached and the attach is tried once more.
				db.execSQL("ATTACH DATABASE ? AS patch", new String[]{patchPath});
				attach = 1;
			} catch (Exception ex) {
				//retry
				try {
					db.execSQL("DETACH DATABASE 'patch'");
				} catch (Exception ex2) {
				}
			}
			
			if (attach == 0) {
				try {
					db.execSQL("ATTACH DATABASE ? AS patch", new String[]{patchPath});
				} catch (Exception ex) {
					Log.e("ATTACH  failed:", patchPath);
					ex.printStackTrace();
					return queues;
				}
			}
			
			queues = new TransferQueues();
			String ftrigger = "";
			try {
				//clear current delete trigger
				try {
					InputStream fis = context.getAssets().open("delete_trigger.sql");
					// available() gives the asset size, and 2048 is assumed when it reports 0. The
					// buffer's unused bytes stay 0; trim() later strips those NUL characters,
					// because it removes every char up to U+0020.
					int fsize = fis.available();
					if (fsize <= 0) {
						fsize = 2048;
					}
					byte[] buffer = new byte[fsize + 10];
					fis.read(buffer, 0, fsize);
					ftrigger = new String(buffer);
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				
				if (ftrigger.length() > 0) {
					// Statements in the trigger files are separated by ";;;;". The drop statements
					// run before the replay and create_trigger.sql runs after it, so whatever the
					// triggers do is off while history rows are applied. A failing statement is
					// logged and skipped.
					String[] sqls = ftrigger.split(";;;;");
					for (int idx = 0; idx < sqls.length; idx++) {
						String sql = sqls[idx];
						if (sql.isEmpty())
							continue;
						sql = sql.replace(";;;;", ";").trim();
						try {
							if (sql.length() > 1)
								db.execSQL(sql);
						} catch (Exception ex) {
							Log.e("delete_trigger  failed:", sql);
						}
					}
				}
				// The trigger drops above run before this transaction, so a rollback here does not
				// restore them.
				db.beginTransaction();
				
				//进行重演
				Cursor cursor = db.rawQuery("select tablename,type,uuid,right from patch.history ORDER BY id ASC", new String[]{});
				if (cursor.moveToFirst()) {
					do {
						String tableName = "" + cursor.getString(0);
						int type = cursor.getInt(1);
						String uuid = cursor.getString(2);
						String right = cursor.getString(3);
						try {
							Cursor cursorUpdate;
							switch (type) {
							case 1:
								cursorUpdate = db.rawQuery("INSERT INTO " + tableName + " " + right, new String[]{});
								cursorUpdate.moveToFirst();
								cursorUpdate.close();
								break;
							case 2:
								cursorUpdate = db.rawQuery("UPDATE " + tableName + " SET " + right + " WHERE uid=?", new String[]{"" + uuid});
								cursorUpdate.moveToFirst();
								cursorUpdate.close();
								break;
							case 3:
								cursorUpdate = db.rawQuery("DELETE FROM " + tableName + " WHERE uid=?", new String[]{"" + uuid});
								cursorUpdate.moveToFirst();
								cursorUpdate.close();
								break;
							default:
								break;
							}
							if (tableName.compareToIgnoreCase("note") == 0 && !queues.entries.contains(uuid)) {
								queues.entries.add(uuid);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("sql  failed:", right + " : " + uuid);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				
				//复原设置参数
				HashMap patchSettings = new HashMap();
				cursor = db.rawQuery("select * from patch.setting", new String[]{});
				if (cursor.moveToFirst()) {
					do {
						patchSettings.put(cursor.getString(0), cursor.getString(1));
					} while (cursor.moveToNext());
				}
				Iterator it = patchSettings.keySet().iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					Cursor updateCursor = db.rawQuery("UPDATE setting SET value=? where key=? ", new String[]{(String) patchSettings.get(key), key});
					updateCursor.moveToFirst();
					updateCursor.close();
				}
				
				//load create trigger
				String createTrigger = "";
				try {
					InputStream fis = context.getAssets().open("create_trigger.sql");
					int fsize = fis.available();
					if (fsize <= 0) {
						// When available() reports 0, a 16000-byte read is assumed.
						fsize = 16000;
					}
					byte[] buffer = new byte[fsize + 10];
					fis.read(buffer, 0, fsize);
					createTrigger = new String(buffer);
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				if (createTrigger.length() > 0) {
					String[] sqls = createTrigger.split(";;;;");
					for (int idx = 0; idx < sqls.length; idx++) {
						String sql = sqls[idx];
						if (sql.isEmpty())
							continue;
						sql = sql.replace(";;;;", ";").trim();
						try {
							if (sql.length() > 1)
								db.execSQL(sql);
						} catch (Exception ex) {
							Log.e("create_trigger  failed:", sql);
						}
					}
				}
				
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("sql error:", ex.getMessage());
			} finally {
				db.endTransaction();
			}
			
			try {
				// These reads run after the commit but while the patch is still attached. The
				// comma-joined dirtyNoteList from dumpHistory adds to entries, skipping uids
				// already queued.
				Cursor cursor = db.rawQuery("select value from patch.setting where key ='dirtyNoteList'", new String[]{});
				if (cursor.moveToFirst()) {
					String[] list = cursor.getString(0).split("\\,");
					for (int idx = 0; idx < list.length; idx++) {
						String uuid = list[idx];
						if (!queues.entries.contains(uuid))
							queues.entries.add(uuid);
					}
				}
				cursor.close();
				
				//记录需要下载的附件文件
				cursor = db.rawQuery("select uid from extdata where type = 6 and uid in ( select uuid from patch.history where tablename='extdata' )", new String[]{});
				if (cursor.moveToFirst()) {
					do {
						String uuid = cursor.getString(0);
						if (!queues.queue.contains(uuid))
							queues.queue.add(uuid);
					} while (cursor.moveToNext());
				}
				cursor.close();
			} catch (Exception ex) {
				Log.e("sql error:", "dirtyNoteList sql ");
			}
			
			try {
				db.execSQL("DETACH DATABASE 'patch'");
			} catch (Exception ex) {
				Log.e("sql error:", ex.getMessage());
			}
			
			//刷新
			loadSettings();
			loadCategories();
			categoryCache.trimToSize(-1);
			this.noteCache.clear();
		}
		return queues;
	}

	/**
	 * Vacuums the database and deletes every file directly in cache/, including the patch files
	 * dumpHistory writes there. The cache folder must exist, since listFiles returns null
	 * otherwise. Always returns true.
	 */
	public final boolean clearCache() {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL("VACUUM main");
		File dir = new File(this.getRootPath() + "/cache");
		File[] files=dir.listFiles();
		for(int idx=0;idx<files.length;idx++) {
			files[idx].delete();
		}
		return true;
	}
	
	/**
	 * Refills settingsMap from the setting table and sets up the root objects. rootCategory (type
	 * 2) and rootCategoryView are created once with defaults. They then take uid, name, icon and
	 * display style from root_id, root_name, root_icon and root_style when those settings are
	 * present.
	 */
	public final void loadSettings() {
		if (this.settingsMap == null) {
			this.settingsMap = new HashMap();
		} else {
			this.settingsMap.clear();
		}
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM setting", null);
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(0);
				String value = cursor.getString(1);	
				this.settingsMap.put(key, value);
			} while (cursor.moveToNext());
		}
		
		//设置顶级目录的属性
		if (this.rootCategory == null) {
			this.rootCategory=new NoteCategory();
			this.rootCategory.setStore(this);
			this.rootCategory.setName("Notebook");
			this.rootCategory.setUid("root");
			this.rootCategory.setType(2);
			this.rootCategory.setIconPath(":/folder2.png");
		}
		if (this.rootCategoryView == null) {
			this.rootCategoryView=new TagNote();
			this.rootCategoryView.setStore(this);
			this.rootCategoryView.setName("Notebook");
			this.rootCategoryView.setUid("root");
			this.rootCategoryView.setIconPath(":/folder2.png");
		}
		//处理Root UID
		if (this.settingsMap.containsKey("root_id")) {
			this.rootCategory.setUid((String)this.settingsMap.get("root_id"));
			this.rootCategoryView.setUid((String)this.settingsMap.get("root_id"));
		} else {
			this.rootCategory.setUid("root_id");
		}		
		if("root_id".compareToIgnoreCase(this.rootCategory.getUid())==0) {
			this.setSetting("root_id", UUID.randomUUID().toString());
		}
		if (this.settingsMap.containsKey("root_name")) {
			this.rootCategory.setName((String) this.settingsMap.get("root_name"));
			this.rootCategoryView.setName((String) this.settingsMap.get("root_name"));
		}
		if (this.settingsMap.containsKey("root_icon")) {
			this.rootCategory.setIconPath((String)this.settingsMap.get("root_icon"));
			this.rootCategoryView.setIconPath((String)this.settingsMap.get("root_icon"));
		}
		if (this.settingsMap.containsKey("root_style")) {
			this.rootCategory.setProperty("category_display_style",(String)this.settingsMap.get("root_style"));
		}
	}
	
	public final NoteCategory getRootCategory() {
		return rootCategory;
	}
	
	/**
	 * Returns the listed categories whose type is exactly 0, in categoryList order; the root and
	 * categories with any type bit set are left out.
	 */
	public final List getAllCategories() {
		List categories = new ArrayList();
		Iterator categoryIter = this.categoryList.iterator();
		while(categoryIter.hasNext()) {
			NoteCategory category=(NoteCategory) categoryIter.next();
			if(category.getType()==0)
				categories.add(category);				
			else if((category.getType()&0)>0)
				categories.add(category);
		}	
		
		return categories;
	}
	
	//清理孤儿数据
	public final void fixOrphans() {
		initialized=false;		
		load();
		String rootId= this.rootCategory.getUid();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();		
		Cursor cursor = db.rawQuery("update category set parentUid =:rootId  where parentUid  not in( select uid  from category union  select value from setting where key='root_id')"
				,new String[]{rootId});
		cursor.moveToFirst();
		cursor.close();
		
		cursor = db.rawQuery("update note set categoryid =:rootId  where categoryid  not in( select uid  from category union  select value from setting where key='root_id')"
				,new String[]{rootId});
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * Created on first use and shared with prepareDirs, getSyncState, setDirtyNotes and
	 * attachFile.
	 */
	public final CloudSyncManager getSyncManager() {
		if (this.syncHelper == null) {
			this.syncHelper = new CloudSyncManager(this);
		}
		
		return this.syncHelper;
	}
	
	/**
	 * Creates the sync manager if needed and makes sure the notes, cache, logs, revisions and
	 * thumbnails folders exist; attachments is created only by init. It then has the manager load
	 * its storages. Always returns 0.
	 */
	public final int prepareDirs() {
		File dir;
		
		if (syncHelper == null) {
			syncHelper = new CloudSyncManager(this);
		}
		if (syncHelper != null) {
			dir = new File(this.rootPath+"/notes");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dir = new File(this.rootPath+"/cache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dir = new File(this.rootPath+"/logs");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dir = new File(this.rootPath+"/revisions");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dir = new File(this.rootPath+"/thumbnails");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		syncHelper.loadStorages();
		return 0;
	}
	
	/**
	 * Returns the result of syncAll, or -1 when no sync manager has been created yet.
	 */
	public final int getSyncState() {
		return syncHelper != null ? syncHelper.syncAll() : -1;
	}
	
	/**
	 * Hands items to the sync manager's setStorageList, creating the manager first if needed.
	 */
	public final void setDirtyNotes(List items) {
		if (syncHelper == null) {
			syncHelper = new CloudSyncManager(this);
		}
		syncHelper.setStorageList(items);		
	}
	
	/**
	 * Records an attachment as a type 6 extdata row, the type listAttachments reads, keyed by a
	 * new UUID. The row holds the bare file name and the note's uid as src (null without a note).
	 * If a sync manager exists, it is then asked to download the file. Returns that status, or 0
	 * without a manager. Example: "dir/pic.png" is stored as "pic.png", while "/pic.png", whose
	 * only slash is at index 0, keeps its slash.
	 */
	public final int attachFile(String attachFileName, Note currentNote) {
		//保存附件到数据库
		String filename=""+attachFileName;
		if(filename.lastIndexOf("/")>0){
			filename=filename.substring(filename.lastIndexOf("/") + 1);
		}
		NoteSummary item=new NoteSummary();
		item.setName(filename);		
		if(currentNote!=null) {
			item.setTitle2(currentNote.getUid());
		}
		item.setContent("note://notes.example/attachments/" + filename);	
		// The sort-order field carries the extdata type value written below.
		item.setSortOrder(6);
		
		//save the attachment as an extdata item
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			String uid = UUID.randomUUID().toString();
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("name", item.getName());
			values.put("src", item.getTitle2());
			values.put("dest", item.getContent());
			values.put("type", Integer.valueOf(item.getSortOrder()));
			values.put("style", item.getDisplayName());

			db.insert("extdata", null, values);
		}
		
		int status=0;
		if (this.syncHelper != null) {
			status = syncHelper.downloadAttachment(attachFileName);
		}
		return status;
	}
	
	private LruCache attachmentCache;
	private LruCache entryCache;
	
	/**
	 * Notes by uid, filled by getNote and insertNote. It has no size limit and is emptied by
	 * closeDb and importPatch.
	 */
	private HashMap noteCache;
	/**
	 * IndexHolder objects by uid for cacheItem and getCacheItem; importPatch empties it after a
	 * replay.
	 */
	private LruCache categoryCache;
}
