/*
 * Opens one SQLite file per path through a shared helper map and fills a newly created file from
 * three asset scripts. getInstance is the only way in, so all callers of one path share a helper.
 * onCreate reads each script whole with readAsset and runs its statements through execute, which
 * skips blank pieces; a missing asset yields an empty string and so runs nothing.
 */
package com.zenrilor.note.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * SQLite helper of one store file (<store>/index.yns), one instance per path. A new file gets
 * its tables from the assets schema.sql (split on ";;;"), data.sql (one statement a line) and
 * create_trigger.sql (split on ";;;;"); all of them tolerate tables that already exist.
 */
public final class NoteDatabase extends SQLiteOpenHelper {
	/**
	 * Folder holding one sub folder per store.
	 */
	public static String dbDirectory = "";

	/**
	 * Entries are never removed, so a path's helper lives as long as the process.
	 */
	private static final HashMap helpers = new HashMap();

	private final Context context;

	private NoteDatabase(Context context, String path) {
		super(context, path, null, 1);
		this.context = context;
	}

	/**
	 * The Context of the first caller for a path is the one kept; later callers' contexts are
	 * ignored.
	 */
	public static synchronized NoteDatabase getInstance(Context context, String path) {
		NoteDatabase helper = (NoteDatabase) helpers.get(path);
		if (helper == null) {
			helper = new NoteDatabase(context, path);
			helpers.put(path, helper);
		}
		return helper;
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// Store files are zipped and swapped as single files, so no -wal side file may hold data.
		db.disableWriteAheadLogging();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Order matters: data rows need the tables, and triggers come last so the seed rows do not
		// fire them.
		String[] sqls = readAsset("schema.sql").split(";;;");
		for (int i = 0; i < sqls.length; i++)
			execute(db, sqls[i]);
		sqls = readAsset("data.sql").split("\n");
		for (int i = 0; i < sqls.length; i++)
			execute(db, sqls[i]);
		sqls = readAsset("create_trigger.sql").split(";;;;");
		for (int i = 0; i < sqls.length; i++)
			execute(db, sqls[i]);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static void execute(SQLiteDatabase db, String sql) {
		// Splitting leaves whitespace and a trailing empty piece: A;;; newline B;;; newline splits
		// into A, newline B and a lone newline, and only the last is empty after trim and skipped.
		sql = sql.trim();
		if (sql.length() > 0)
			db.execSQL(sql);
	}

	private String readAsset(String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			in.close();
			// Decoding once after all reads keeps UTF-8 characters intact even when a 4096-byte
			// chunk ends inside one.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e("NoteDatabase", "asset " + name + ": " + e.getMessage());
			return "";
		}
	}
}
