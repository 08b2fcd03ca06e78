/*
 * Robolectric tests of NoteStore on the sample store from the first start and on a newly created
 * one. They cover the schema, saving, trash, categories, favorites and notes without a uid. reopen
 * closes the store and opens it again by path to check what was persisted. rows runs counting SQL
 * straight on the store's database to check history and relation rows that the store's methods do
 * not return.
 */
package com.zenrilor.note.core;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zeroturnaround.zip.ZipUtil;

/** The store rules the jobs rest on: schema of a new store, saving, trash, categories, favorites, templates. */
@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest extends CoreHarness {

	/**
	 * WELCOME is the uid of a note in the sample store, and PERSONAL the uid of its "Personal"
	 * category.
	 */
	static final String WELCOME = "8a3e6b70-2c4d-4f1e-b7a2-0d9c5e1f4a01";
	static final String PERSONAL = "5f0c1d2e-0a11-4c6e-9a51-6b1f0e3a7c01";

	/**
	 * Searches the loaded children by name and returns the first match, or null.
	 */
	static NoteCategory child(NoteCategory parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (name.equals(parent.getChild(i).getName()))
				return parent.getChild(i);
		return null;
	}

	static NoteStore reopen(NoteStore s) {
		String path = s.getStorePath();
		NoteManager.getInstance().closeStore(s);
		return NoteManager.getInstance().openStore(path);
	}

	static int rows(NoteStore s, String sql, String... args) {
		// The query must return at least one row with a number in its first column; rows returns
		// that number.
		SQLiteDatabase db = NoteDatabase.getInstance(null, s.getStorePath()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void newStoreIsBuiltFromTheSchemaAssets() {
		startMain();
		// Opening a path that does not exist creates a store there, named after its folder:
		// "fresh".
		NoteStore s = NoteManager.getInstance().openStore(NoteStore.basePath + "/fresh/index.yns");
		assertEquals("fresh", s.getStoreName());
		assertEquals("1", s.getSetting("store_ver"));
		String root = s.getSetting("root_id");
		// fromString throws on a malformed id, which fails the test.
		UUID.fromString(root);
		NoteCategory favorites = child(s.getRootCategory(), "Favorites");
		// The favorites category has bit 1 set in its type; the trash has type 16.
		assertEquals(1, favorites.getType() & 1);
		assertEquals(s.getSetting("favorite_id"), favorites.getUid());
		assertEquals(16, child(s.getRootCategory(), "Trash").getType());
		assertEquals(0, s.countNotes());
		// history triggers are in place: a new note is recorded for the next patch
		Note n = newNote(s, s.getRootCategory());
		// A history row for the new uid shows the triggers came with the schema.
		assertTrue(rows(s, "SELECT count(*) FROM history WHERE uuid=?", n.getUid()) > 0);
		s = reopen(s);
		assertEquals(root, s.getSetting("root_id"));
		// After reopening, the root id is the same and the one new note is listed.
		assertEquals(1, s.listNotes(s.getRootCategory()).size());
	}

	static Note newNote(NoteStore s, NoteCategory c) {
		Note n = new Note();
		n.setStore(s);
		n.setUid(UUID.randomUUID().toString());
		n.setRootPath(c.getUid());
		n.setIndexHtml("");
		assertTrue(s.insertNote(n, c, null));
		return n;
	}

	@Test
	public void noteIsSavedWhenItsMultiByteTextChangesOnly() throws Exception {
		NoteStore s = startMain();
		Note n = s.getNote(WELCOME);
		n.setIndexHtml("<p>你好世界</p>");
		assertTrue(n.save(true));
		File ynf = new File(s.getRootPath(), "notes/" + WELCOME + ".ynf");
		// Setting a fixed time on the file shows whether the next save rewrites it.
		ynf.setLastModified(1000000000L);
		n.setIndexHtml("<p>你好世界</p>");
		assertFalse("unchanged text is not written", n.save(true));
		assertEquals(1000000000L, ynf.lastModified());
		n.setIndexHtml("<p>你好世间</p>");
		// Only the last multi-byte character differs, and that still counts as a change.
		assertTrue("a change in the last character is a change", n.save(true));
		s = reopen(s);
		assertEquals("<p>你好世间</p>", s.getNote(WELCOME).getHtml());
		// The .ynf file is a zip, and its index.htm entry holds the text as UTF-8.
		assertEquals("<p>你好世间</p>", new String(ZipUtil.unpackEntry(ynf, "index.htm"), "UTF-8"));
		n = s.getNote(WELCOME);
		n.setIndexHtml("<p>你好9</p>");
		assertTrue(n.save(true));
		assertEquals("0b57f7d44862079f5c82bb47260a26c8", n.getHash()); // the MD5 of the text, leading zero kept
	}

	@Test
	public void trashedNoteLeavesItsCategoryAndComesBack() throws Exception {
		NoteStore s = startMain();
		NoteCategory personal = s.getCategory(PERSONAL, false);
		NoteCategory trash = child(s.getRootCategory(), "Trash");
		Note n = (Note) s.listNotes(personal).get(0);
		assertTrue(s.moveNoteToTrash(n));
		assertTrue(s.listNotes(personal).isEmpty());
		// The sort order serves as the note count: Personal goes from 1 to 0 and the trash from 0
		// to 1.
		assertEquals(0, personal.getSortOrder());
		assertEquals(1, trash.getSortOrder());
		assertEquals(n.getUid(), ((Note) s.listNotes(trash).get(0)).getUid());
		// Restoring by uid puts the note back in the category it came from.
		s.restoreNotes(n.getUid());
		assertEquals(n.getUid(), ((Note) s.listNotes(personal).get(0)).getUid());
		assertEquals(1, personal.getSortOrder());
		// emptying the trash drops the row and the file
		s.moveNoteToTrash(s.getNote(n.getUid()));
		s.emptyTrash();
		assertNull(s.getNote(n.getUid()));
		assertFalse(new File(s.getRootPath(), "notes/" + n.getUid() + ".ynf").exists());
		// Four sample notes minus the one dropped from the trash leaves 3.
		assertEquals(3, s.countNotes());
	}

	@Test
	public void newSubCategoryKeepsItsParentAfterReopen() {
		NoteStore s = startMain();
		NoteCategory personal = s.getCategory(PERSONAL, false);
		NoteCategory c = new NoteCategory();
		c.setStore(s);
		c.setId(UUID.randomUUID().toString());
		c.setName("Recipes");
		c.setParent(personal);
		// updateCategory inserts when the uid is new and updates when it already exists; both
		// calls return true.
		assertTrue("inserted", s.updateCategory(c.getUid(), c));
		c.setTitle("Cooking");
		assertTrue("updated", s.updateCategory(c.getUid(), c));
		s = reopen(s);
		personal = s.getCategory(PERSONAL, false);
		personal.loadChildren();
		NoteCategory back = child(personal, "Cooking");
		assertNotNull("the new child is under its parent", back);
		assertEquals(c.getUid(), back.getUid());
		// The category is found under Personal by its new title and is not at the root.
		assertNull(child(s.getRootCategory(), "Cooking"));
	}

	@Test
	public void favoritesAreRelationRows() {
		NoteStore s = startMain();
		NoteCategory favorites = s.getCategory(s.getSetting("favorite_id"), false);
		// The sample store starts with one favorite.
		assertEquals(1, s.listNotes(favorites).size());
		Note shopping = (Note) s.listNotes(s.getCategory(PERSONAL, false)).get(0);
		s.insertRelation(favorites.getUid(), shopping.getUid());
		// refreshNoteCount recounts the relations, so the sort order becomes 2.
		s.refreshNoteCount(favorites);
		assertEquals(2, favorites.getSortOrder());
		// a note made inside favorites gets its relation row too
		Note made = newNote(s, favorites);
		assertEquals(1, rows(s, "SELECT count(*) FROM relation WHERE startUid=? AND endUid=?", favorites.getUid(), made.getUid()));
		s = reopen(s);
		favorites = s.getCategory(s.getSetting("favorite_id"), false);
		// After reopening: the sample favorite, the shopping note and the note made inside
		// favorites.
		assertEquals(3, s.listNotes(favorites).size());
		// unlinking leaves the note itself alone
		s.deleteRelation(favorites.getUid(), shopping.getUid());
		assertEquals(2, s.listNotes(favorites).size());
		assertNotNull(s.getNote(shopping.getUid()));
		// a category linked into favorites is listed there as a copy; the category itself is unchanged
		s.insertRelation(favorites.getUid(), PERSONAL);
		favorites.loadChildren();
		// A linked category is listed in favorites with type 4, while the category itself keeps
		// type 0.
		assertEquals(4, child(favorites, "Personal").getType());
		assertEquals(0, s.getCategory(PERSONAL, false).getType());
	}

	@Test
	public void noteWithoutUidOrCategoryKeepsItsTextAndGoesToTheRoot() {
		NoteStore s = startMain();
		Note n = new Note();
		n.setStore(s);
		n.setIndexHtml("<p>draft</p>");
		assertEquals("<p>draft</p>", n.getHtml());
		// With no uid and a null category, the note is still inserted, and its root path becomes
		// the root category's uid.
		assertTrue(s.insertNote(n, null, null));
		assertEquals(s.getRootCategory().getUid(), n.getRootPath());
		assertTrue(s.listNotes(s.getRootCategory()).contains(n));
	}
}
