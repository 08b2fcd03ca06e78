/*
 * Checks how stores are managed: created from the main menu and from the preferences, switched,
 * deleted, imported from a folder, and downloaded from a cloud account. Tests launch MainActivity,
 * drive MainPreferences through its preference listeners (click, change) and the dialogs that
 * follow (answer), then check folders under files/NoteStore and the open store. Cloud tests call
 * cloudOn first, which starts a local AccountServer and points the request manager and the cloud
 * folder property at it. cloudOff, run after every test, waits for transfers and restores those
 * statics before the app state is dropped.
 */
package com.zenrilor.gui;

import static com.zenrilor.TestApp.*;
import static com.zenrilor.gui.Gui.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.preference.PreferenceManager;
import com.zenrilor.R;
import com.zenrilor.note.util.Utils;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.server.AccountServer;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: new store, switch, delete, import a store folder and download one from a cloud account. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	/**
	 * Uid of the note the cloud test edits and reads back as the welcome note of the example
	 * store.
	 */
	static final String WELCOME = "8a3e6b70-2c4d-4f1e-b7a2-0d9c5e1f4a01";

	@After
	public void dropAppState() throws Exception {
		// cloudOff comes first so that transfers finish and auto sync is switched off through
		// NoteManager before forget drops the app state.
		cloudOff();
		forget();
	}

	/**
	 * Non-null only between cloudOn and cloudOff, and cloudOff uses null to mean there is nothing
	 * to stop.
	 */
	static AccountServer server;
	/**
	 * The request manager's server URL from before cloudOn, put back by cloudOff.
	 */
	static String oldServerUrl;

	/** An account server (its folder may hold users) and a local folder that plays Dropbox. */
	static void cloudOn(File serverFolder) throws Exception {
		// Built with 0 as its first argument, so its URL is read with getUrl only after start.
		server = new AccountServer(0, serverFolder);
		server.start();
		oldServerUrl = YNoteRequestManager.serverUrl;
		// serverUrl is static, so every later request of the app goes to this server until
		// cloudOff restores the old value.
		YNoteRequestManager.serverUrl = server.getUrl();
		// The property names the folder under the cache dir that the cloud code uses as its remote
		// side.
		System.setProperty("zenrilor.cloud.dropbox", dropbox("").getPath());
	}

	/** Waits for the transfers, stops auto sync and the server, and forgets the accounts. */
	static void cloudOff() throws Exception {
		// Tests that never called cloudOn have no server, and nothing is undone.
		if (server == null)
			return;
		// Waiting first means no transfer is in flight when auto sync stops and the server goes
		// down.
		waitFor(() -> pendingTransfers() == 0);
		NoteManager.getInstance().setAutoSync(false);
		server.stop();
		server = null;
		YNoteRequestManager.serverUrl = oldServerUrl;
		// The set call after this clears CloudStorageManager's static instance field, so the
		// accounts bound in this test are not seen by the next.
		System.clearProperty("zenrilor.cloud.dropbox");
		set(CloudStorageManager.class, "instance", null);
	}

	/**
	 * dropbox("") is the cloud root, and other paths are relative to it. For example,
	 * "example/notes" is the uploaded notes folder of the store named example.
	 */
	static File dropbox(String path) {
		return new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "dropbox/" + path);
	}

	static MainPreferences preferences() {
		// A new activity on each call, taken through setup(), so its lists reflect the stores on
		// disk at that moment. The cloud test builds it again after a delete for this reason.
		return Robolectric.buildActivity(MainPreferences.class).setup().get();
	}

	@SuppressWarnings("deprecation")
	static void click(MainPreferences p, String key) {
		// Calls the preference's click listener directly, as a tap would. A preference without a
		// listener fails here.
		Preference pref = p.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		idle();
	}

	@SuppressWarnings("deprecation")
	static ListPreference list(MainPreferences p, String key) {
		return (ListPreference) p.findPreference(key);
	}

	static void change(MainPreferences p, String key, String value) {
		// The listener gets the same ListPreference and the chosen entry value. This helper does
		// not store the value itself; only the listener acts on it.
		list(p, key).getOnPreferenceChangeListener().onPreferenceChange(list(p, key), value);
		idle();
	}

	static File storeDir(String name) {
		// Each store has its own folder under files/NoteStore, and the creation tests check that
		// an index.yns file exists in it.
		return new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "NoteStore/" + name);
	}

	@Test
	public void newStoreFromTheMenuRefusesATakenNameIsCreatedOpenedAndReopenedOnTheNextLaunch() throws Exception {
		// Launched with a shared text, so Notebook starts with two notes: Welcome and the "Buy
		// milk" note.
		MainActivity a = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk"));
		List<String> notes = uids(store(), "Notebook");
		choose(a, MainActivity.ADD_STORE_MENU_ID);
		// example is the store opened at launch. The name is refused with the exist_folder toast,
		// and the notes stay as they were.
		answer(R.id.fileNameEdit, "example", DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.format(a.getString(R.string.exist_folder), "example"), ShadowToast.getTextOfLatestToast());
		assertEquals(notes, uids(store(), "Notebook"));
		assertEquals(2, notes.size()); // Welcome and the shared note

		choose(a, MainActivity.ADD_STORE_MENU_ID);
		answer(R.id.fileNameEdit, "Travel", DialogInterface.BUTTON_POSITIVE);
		// A free name creates the folder with its index file and opens the store. It is recorded
		// as defaultStoreFile, and its root category is shown first in the main list.
		assertTrue(new File(storeDir("Travel"), "index.yns").exists());
		assertEquals("Travel", store().getStoreName());
		assertEquals("Travel", PreferenceManager.getDefaultSharedPreferences(a).getString("defaultStoreFile", ""));
		assertSame(store().getRootCategory(), ((ListView) a.findViewById(R.id.mainview)).getAdapter().getItem(0));

		// After the activity is destroyed and launched again, the store comes from
		// defaultStoreFile, not from example.
		controller.pause().stop().destroy();
		launch();
		assertEquals("Travel", store().getStoreName());
	}

	@Test
	public void newStoreInThePreferencesRefusesATakenName() throws Exception {
		MainActivity a = launch();
		MainPreferences p = preferences();
		click(p, "new_notestore");
		answer(R.id.DialogET, "example", DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.format(a.getString(R.string.exist_folder), "example"), ShadowToast.getTextOfLatestToast());
		assertEquals("example", store().getStoreName());

		click(p, "new_notestore");
		// The name is typed with surrounding spaces, and both the toast and the store name show it
		// trimmed to Diary.
		answer(R.id.DialogET, " Diary ", DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.format(a.getString(R.string.create_folder), "Diary"), ShadowToast.getTextOfLatestToast());
		assertEquals("Diary", store().getStoreName());
		assertTrue(new File(storeDir("Diary"), "index.yns").exists());
		// The open store's entry value carries the currentfix suffix, so the switch list holds
		// every store's name with the open one marked.
		String current = "Diary" + a.getString(R.string.pref_storefile_currentfix);
		assertEquals(new HashSet<CharSequence>(Arrays.asList(current, "example")),
				new HashSet<CharSequence>(Arrays.asList(list(p, "switch_notestore").getEntryValues())));
	}

	@Test
	public void switchAndDeleteStoresButNeverTheOpenOne() throws Exception {
		MainActivity a = launch();
		choose(a, MainActivity.ADD_STORE_MENU_ID);
		answer(R.id.fileNameEdit, "Travel", DialogInterface.BUTTON_POSITIVE);
		MainPreferences p = preferences();
		String fix = a.getString(R.string.pref_storefile_currentfix);

		// Picking the open store by its marked value is refused with the same-store toast.
		change(p, "switch_notestore", "Travel" + fix);
		assertEquals(a.getString(R.string.pref_org_failed_same_store_toast), ShadowToast.getTextOfLatestToast());
		change(p, "switch_notestore", "example");
		assertEquals("example", store().getStoreName());
		assertEquals(store().getRootCategory(), ((ListView) a.findViewById(R.id.mainview)).getAdapter().getItem(0));

		// Deleting the open store is refused and its folder stays.
		change(p, "DestoryStore", "example" + fix);
		assertEquals(a.getString(R.string.pref_failed_delete_current_store_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(storeDir("example").exists());
		// Any other store needs the confirmation dialog's positive button before its folder is
		// removed.
		change(p, "DestoryStore", "Travel");
		answer(0, null, DialogInterface.BUTTON_POSITIVE);
		assertFalse(storeDir("Travel").exists());
		// Deleting a path that is already gone must not throw, and copying a missing folder
		// creates nothing.
		Utils.deleteRecursive(storeDir("Travel")); // a path already gone
		Utils.copyFile(storeDir("Travel"), storeDir("Copy"));
		assertFalse(storeDir("Copy").exists());
		// Only the open store is left in the delete list, still marked.
		assertEquals(Arrays.asList("example" + fix), Arrays.asList(list(p, "DestoryStore").getEntryValues()));
	}

	/** Picks a folder in the file dialog (by its list label) and presses OK there. */
	static void chooseFolder(MainPreferences p, String folder) {
		// The file dialog labels folders with a trailing slash, hence folder + "/". If no label
		// matches, nothing is selected before OK is pressed.
		click(p, "ImportStore");
		Dialog d = ShadowDialog.getLatestDialog();
		// find returns the first ListView and the first Button in a depth-first walk of the
		// dialog's views, so OK must be the first Button in that order.
		ListView files = find(d.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (files.getAdapter().getItem(i).equals(folder + "/"))
				files.performItemClick(null, i, i);
		find(d.getWindow().getDecorView(), android.widget.Button.class).performClick();
		idle();
	}

	/**
	 * Pre-order and depth-first: the view is tested before its children, and the first match in
	 * child order wins. Returns null when nothing in the tree matches; for a view that is not a
	 * ViewGroup, the instanceof test ends the loop at once.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T r = find(((ViewGroup) v).getChildAt(i), type);
			if (r != null)
				return r;
		}
		return null;
	}

	@Test
	public void importTakesAStoreFolderAndRefusesAnyOther() throws Exception {
		MainActivity a = launch();
		File sd = Environment.getExternalStorageDirectory();
		// Recipes is a copy of the example store folder, so it has a store's layout, while Junk is
		// an empty folder.
		Utils.copyFile(storeDir("example"), new File(sd, "Recipes"));
		new File(sd, "Junk").mkdirs();
		MainPreferences p = preferences();

		// Junk is refused with invalid_file and its absolute path, and nothing is copied into
		// NoteStore. Recipes is imported and can then be opened by switching to it.
		chooseFolder(p, "Junk");
		assertEquals(String.format(a.getString(R.string.invalid_file), new File(sd, "Junk").getAbsoluteFile()),
				ShadowToast.getTextOfLatestToast());
		assertFalse(storeDir("Junk").exists());
		chooseFolder(p, "Recipes");
		assertEquals(String.format(a.getString(R.string.import_succeeded), "Recipes"), ShadowToast.getTextOfLatestToast());
		change(p, "switch_notestore", "Recipes");
		assertEquals("Recipes", store().getStoreName());
		assertNotNull(category(store(), "Work"));
	}

	@Test
	public void aStoreUploadedFromAnotherCopyIsDownloadedFromTheCloudAccountAndOpened() throws Exception {
		// Same shared text as in the first test, because the "Buy milk" note must come back
		// through the cloud at the end.
		MainActivity a = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk"));
		// The account server's folder starts empty, under the app's cache dir.
		cloudOn(new File(a.getCacheDir(), "account"));
		// the copy on another device: bound to the account and force-uploaded
		store().setDirtyNotes(new ArrayList<Object>(Arrays.asList(bindAccount("Dropbox", "Dropbox9", "t9"))));
		// Reopening the store through the request manager, with the account bound, starts the
		// upload. The wait is for the summary file, five note files, and no transfers pending.
		YNoteRequestManager.getInstance(a).openStore(store().getStorePath(), null);
		waitFor(() -> dropbox("example/revisions/summary.json").exists() && dropbox("example/notes").list().length == 5
				&& pendingTransfers() == 0);
		// then an attachment goes up at once, its row and a changed note with the next patch
		NoteStore s = store();
		// A 3-byte file, so its arrival on either side is checked by a length of 3.
		File pic = new File(s.getPath(), "attachments/pic.png");
		FileUtils.writeByteArrayToFile(pic, new byte[] { 1, 2, 3 });
		Note welcome = s.getNote(WELCOME);
		s.addAttachment(pic.getPath(), welcome);
		waitFor(() -> dropbox("example/attachments/pic.png").length() == 3 && pendingTransfers() == 0);
		// A non-ASCII body checks that the text survives both upload and download unchanged.
		welcome.setIndexHtml("<p>你好，世界</p>");
		assertTrue(welcome.save(true));
		// After the save the store's sync state is positive, and the wait below is for the next
		// revision zip to reach the cloud.
		assertTrue(s.getSyncState() > 0);
		waitFor(() -> dropbox("example/revisions/2.3.zip").exists() && pendingTransfers() == 0);
		// this device has no local copy of it
		choose(a, MainActivity.ADD_STORE_MENU_ID);
		// A second store is created and opened first, because the open store cannot be deleted.
		answer(R.id.fileNameEdit, "Travel", DialogInterface.BUTTON_POSITIVE);
		MainPreferences p = preferences();
		change(p, "DestoryStore", "example");
		answer(0, null, DialogInterface.BUTTON_POSITIVE);
		assertFalse(storeDir("example").exists());
		// Built again so the cloud list reads the state after the delete, when example exists only
		// in the cloud.
		p = preferences();
		assertEquals(Arrays.asList("example"), Arrays.asList(list(p, "switch_notestore_cloud").getEntryValues()));

		// Switching to the cloud entry downloads the store into files/NoteStore/example. The wait
		// is for five note files, the 3-byte attachment, and no transfers pending.
		change(p, "switch_notestore_cloud", "example");
		File picCopy = new File(storeDir("example"), "attachments/pic.png");
		waitFor(() -> new File(storeDir("example"), "notes").list().length == 5 && picCopy.length() == 3
				&& pendingTransfers() == 0);
		// Runs the main-thread work left by the download before the open store and the main list
		// are checked.
		idle();
		assertEquals("example", store().getStoreName());
		assertEquals(storeDir("example").getPath() + "/index.yns", store().getStorePath());
		assertEquals(store().getRootCategory(), ((ListView) a.findViewById(R.id.mainview)).getAdapter().getItem(0));
		List<String> contents = new ArrayList<String>();
		for (Object n : store().listNotes(category(store(), "Notebook")))
			contents.add(((Note) n).getContent());
		assertTrue(contents.toString(), contents.contains("Buy milk"));
		assertEquals("<p>你好，世界</p>", store().getNote(WELCOME).getHtml());
		assertEquals(1, store().getAttachments(WELCOME).size());
		// The downloaded store keeps the account binding that was made on the uploading copy.
		assertEquals("Dropbox9", ((CloudProvider) store().getSyncManager().getStorages().get(0)).getDisplayName());
		// A store that is now on this device is no longer offered for cloud download.
		assertEquals(0, list(p, "switch_notestore_cloud").getEntryValues().length);
	}
}
