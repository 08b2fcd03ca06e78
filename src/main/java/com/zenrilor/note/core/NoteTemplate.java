/*
 * Lists the template zips once, caches them and looks them up by menu id. loadTemplates needs the
 * static context set first; before that it returns null and caches nothing, after that the first
 * list built is kept for the process, even an empty one left by a listing error.
 */
package com.zenrilor.note.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A note template: a zip in the assets folder "templates" whose index.htm entry is the html of
 * the new note. Each template is a menu item of group idBase with its own id.
 */
public final class NoteTemplate {
	public static Context context = null;

	/**
	 * Menu group of the template items; their ids follow it.
	 */
	public static int idBase = 2000;

	private static final String FOLDER = "templates";

	private static List<NoteTemplate> templates = null;

	public int id;
	public String templateName;
	public String templatePath;

	public static synchronized List<NoteTemplate> loadTemplates() {
		if (templates == null && context != null) {
			List<NoteTemplate> list = new ArrayList<NoteTemplate>();
			try {
				String[] files = context.getAssets().list(FOLDER);
				if (files != null) {
					// Sorting by file name fixes the ids: with a.zip, b.zip and notes.txt, a gets
					// idBase+1 (2001) and b gets 2002, while non-zip files use no id.
					Arrays.sort(files);
					for (int i = 0; i < files.length; i++) {
						if (!files[i].toLowerCase().endsWith(".zip"))
							continue;
						NoteTemplate t = new NoteTemplate();
						t.id = idBase + 1 + list.size();
						// The suffix test ignores case, so X.ZIP also becomes template X.
						t.templateName = files[i].substring(0, files[i].length() - 4);
						t.templatePath = FOLDER + "/" + files[i];
						list.add(t);
					}
				}
			} catch (IOException e) {
				Log.e("NoteTemplate", "" + e.getMessage());
			}
			templates = list;
		}
		return templates;
	}

	/**
	 * The template behind a menu item id, or null when the id is not a template's.
	 */
	public static NoteTemplate findById(int id) {
		List<NoteTemplate> list = loadTemplates();
		if (list != null) {
			for (Iterator<NoteTemplate> iter = list.iterator(); iter.hasNext();) {
				NoteTemplate t = iter.next();
				if (t.id == id)
					return t;
			}
		}
		return null;
	}
}
