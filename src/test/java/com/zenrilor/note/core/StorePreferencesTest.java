/*
 * Drives the store preferences activity under Robolectric against the example store that startMain
 * opens. Each test calls open() first, because it sets both store and prefs. click() calls the
 * screen's handler and then idles the main looper, so posted work and toasts have landed before
 * the latest toast is read. Imports go through the chooser the screen starts and a faked chooser
 * result, and report the change in note count. Every count therefore builds on the four notes,
 * three folders and version 1 that the fixture store starts with.
 */
package com.zenrilor.note.core;

import static com.zenrilor.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListView;

import com.zenrilor.gui.NoteStorePreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The store preferences screen, opened as the app opens it (extra storeFile). */
@RunWith(RobolectricTestRunner.class)
public class StorePreferencesTest extends CoreHarness {
	/**
	 * Set by open() to the store whose path travels as the storeFile extra, so the screen and the
	 * assertions look at the same notebook.
	 */
	NoteStore store;
	NoteStorePreferences prefs;

	void open() {
		store = startMain();
		Intent i = new Intent(main, NoteStorePreferences.class).putExtra("storeFile", store.getStorePath());
		// setup() takes the activity through create, start and resume, so the preference screen
		// and its summaries exist before any test reads them.
		prefs = Robolectric.buildActivity(NoteStorePreferences.class, i).setup().get();
	}

	Preference pref(String key) {
		return prefs.getPreferenceScreen().findPreference(key);
	}

	String click(String key) {
		// Calls the activity's own onPreferenceClick with the looked-up preference, the way the
		// screen's click wiring would.
		prefs.onPreferenceClick(pref(key));
		// Toasts and chooser starts that the handler posts to the main looper only run once it
		// idles. Reading the toast before this could return an earlier one.
		ShadowLooper.idleMainLooper();
		// This is the latest toast of the test so far, not necessarily one shown by this click.
		// Callers therefore compare it with an exact expected text.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void showsNameNotesFoldersAndVersion() {
		open();
		assertEquals("example", pref("StoreName").getSummary());
		assertEquals("4 notes", pref("StoreNotes").getSummary());
		assertEquals("3 folders", pref("StoreCategory").getSummary());
		assertEquals("Version 1", pref("StoreVerNum").getSummary());
	}

	/**
	 * Writes the text as UTF-8 into the cache dir under the given name. Only the name's extension
	 * and content differ between the import cases below.
	 */
	int importFile(String name, String text) throws Exception {
		File f = new File(main.getCacheDir(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return importFile(f);
	}

	int importFile(File f) throws Exception {
		click("ImportFile");
		// The import click must have started an activity for a result, and it must be a chooser.
		// The call also consumes that start, so the next import sees its own.
		ShadowActivity.IntentForResult chooser = shadowOf(prefs).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		int before = store.countNotes();
		// Hands RESULT_OK and the file URI back as the chooser would. The count is read right
		// after this returns with no looper idling, so the test relies on the import finishing
		// inside the result delivery.
		shadowOf(prefs).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// A difference of counts: a refused file gives 0, and a file holding several notes, such
		// as the ENEX export below, gives its number of notes.
		return store.countNotes() - before;
	}

	@Test
	public void importsTxtHtmlYnfAndEnexIntoTheCurrentCategory() throws Exception {
		open();
		NoteCategory personal = store.getCategory(NoteStoreTest.PERSONAL, false);
		// Selecting the category in the main activity makes it the current one, where the imported
		// notes are expected to land.
		main.onNodeSelected(personal);
		// The non-ASCII text checks that the file is read as UTF-8. The loop below also requires
		// the note's HTML to equal this text exactly.
		assertEquals(1, importFile("a.txt", "你好 text"));
		assertEquals("1 notes imported", ShadowToast.getTextOfLatestToast());
		assertEquals(1, importFile("b.html", "<p>page <b>bold</b></p>"));
		File html = new File(main.getCacheDir(), "b.html");
		// Neither imported file may still be held open once its import has returned.
		assertFalse(com.zenrilor.TestApp.heldOpen(new File(main.getCacheDir(), "a.txt")) || com.zenrilor.TestApp.heldOpen(html));
		// A NoteCategory built with no store makes the static importer return 0.
		assertEquals("a category without a store takes nothing", 0, NoteImporter.importFile(html.getPath(), new NoteCategory()));
		File ynf = new File(main.getCacheDir(), "c.ynf");
		// Imports a copy of the welcome note's own .ynf file. It must arrive as a new note, with a
		// uid other than the welcome note's but the same HTML.
		Files.copy(new File(store.getRootPath(), "notes/" + NoteStoreTest.WELCOME + ".ynf").toPath(), ynf.toPath());
		String welcome = store.getNote(NoteStoreTest.WELCOME).getHtml();
		assertEquals(1, importFile(ynf));
		// The export holds two note elements, so two notes are added and the toast counts both.
		assertEquals(2, importFile("d.enex", "<?xml version=\"1.0\"?><en-export>"
				+ "<note><title>E1</title><content><![CDATA[<en-note>one</en-note>]]></content></note>"
				+ "<note><title>E2</title><content><![CDATA[<en-note>two</en-note>]]></content></note></en-export>"));
		assertEquals("2 notes imported", ShadowToast.getTextOfLatestToast());
		// An unknown extension adds nothing.
		assertEquals(0, importFile("e.doc", "unknown kind"));
		// Six = the five notes imported above (1 + 1 + 1 + 2) plus the one the folder already
		// held.
		assertEquals(6, store.listNotes(personal).size());
		boolean txt = false, copy = false, enex = false;
		for (Object o : store.listNotes(personal)) {
			Note n = (Note) o;
			txt |= "你好 text".equals(n.getHtml());
			copy |= !n.getUid().equals(NoteStoreTest.WELCOME) && welcome.equals(n.getHtml());
			// For ENEX the title comes from the title element, and the HTML is the en-note body
			// without its wrapper.
			enex |= "E2".equals(n.getTitle()) && "two".equals(n.getHtml());
		}
		assertTrue(txt && copy && enex);
	}

	@Test
	public void cloudAccountsGetFoldersThenForceUploadAndForceDownload() throws Exception {
		open();
		// Before any account is bound, force upload only answers with this toast.
		assertEquals("No cloud storage is bound to this notebook", click("forceUploadPref"));
		bindDropbox("Dropbox7");
		// The new instance is built after the binding, from the same intent and so the same
		// storeFile.
		prefs = Robolectric.buildActivity(NoteStorePreferences.class, prefs.getIntent()).setup().get(); // lists it now
		AlertDialog d = openDialog(prefs, "addlistPref"); // the account ticked, then OK
		ListView list = d.getListView();
		assertEquals("Dropbox7", list.getAdapter().getItem(0).toString());
		// Ticks the first entry of the dialog's list; the positive button then applies the ticked
		// accounts to this store.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Binding creates the notes, revisions and attachments folders under the store's name on
		// the remote side in the background, hence the wait.
		waitFor(() -> remote("example/notes").isDirectory() && remote("example/revisions").isDirectory()
				&& remote("example/attachments").isDirectory());
		// The binding is recorded twice: as the default account in the cloud manager's store data,
		// and as the first storage of the store's sync manager.
		assertEquals("Dropbox7", CloudStorageManager.getInstance().findStoreData("example").getString("default"));
		assertEquals("Dropbox7", ((CloudProvider) store.getSyncManager().getStorages().get(0)).getDisplayName());

		assertEquals("Synchronizing…", click("forceUploadPref"));
		// A forced upload is done when the remote holds revision 2, one file for each of the four
		// notes, and no transfer is pending. The summary must then record lastVer 2.
		waitFor(() -> remote("example/revisions/2.zip").exists() && remote("example/notes").list().length == 4
				&& pendingTransfers() == 0);
		assertTrue(new String(Files.readAllBytes(remote("example/revisions/summary.json").toPath())).contains("\"lastVer\":2"));

		// lose a note locally, then take the store back from the cloud
		store.moveNoteToTrash(store.getNote(NoteStoreTest.WELCOME));
		// Emptying the trash deletes the welcome note's .ynf file, so only the download can bring
		// it back.
		store.emptyTrash();
		File welcome = new File(store.getRootPath(), "notes/" + NoteStoreTest.WELCOME + ".ynf");
		assertFalse(welcome.exists());
		assertEquals("Synchronizing…", click("forceDownloadPref"));
		// The download is done once the file is back and no transfer is pending. The count then
		// returns to four, with the original title.
		waitFor(() -> welcome.exists() && pendingTransfers() == 0);
		assertEquals(4, store.countNotes());
		assertEquals("Welcome", store.getNote(NoteStoreTest.WELCOME).getTitle());
	}

	@Test
	public void backupEmptyTrashRecoveryAndSlim() throws Exception {
		open();
		// Backup writes to a folder named after the store under external storage. It holds a
		// non-empty index file and the notes folder with its four note files.
		assertTrue(click("BackupStore").startsWith("Notebook backed up to "));
		File backup = new File(Environment.getExternalStorageDirectory(), "ZenriLor/example");
		assertTrue(new File(backup, "index.yns").length() > 0);
		assertEquals(4, new File(backup, "notes").list().length);

		store.moveNoteToTrash(store.getNote(NoteStoreTest.WELCOME));
		// Empty trash removes the trashed welcome note for good, leaving three notes.
		assertEquals("Done", click("EmptyTrash"));
		assertNull(store.getNote(NoteStoreTest.WELCOME));
		assertEquals(3, store.countNotes());

		// a folder and a note whose parent is gone come back under the root
		android.database.sqlite.SQLiteDatabase db = NoteDatabase.getInstance(null, store.getStorePath()).getWritableDatabase();
		db.execSQL("INSERT INTO category (uid,parentUid,name) VALUES (?,?,?)", new Object[] { "lost", "gone", "Lost" });
		db.execSQL("UPDATE note SET categoryId=? WHERE uid=?", new Object[] { "gone", "8a3e6b70-2c4d-4f1e-b7a2-0d9c5e1f4a02" });
		// Recovery reattaches both under the root category. The folder appears as a child of the
		// root, and the note is the only one listed at the root.
		assertEquals("Done", click("RecoveryStore"));
		assertNotNull(NoteStoreTest.child(store.getRootCategory(), "Lost"));
		assertEquals(1, store.listNotes(store.getRootCategory()).size());

		// A file in the store's cache folder that slimming must delete.
		File junk = new File(store.getRootPath(), "cache/old.zip");
		Files.write(junk.toPath(), new byte[100]);
		assertEquals("Done", click("SlimStore"));
		assertFalse(junk.exists());
	}
}
