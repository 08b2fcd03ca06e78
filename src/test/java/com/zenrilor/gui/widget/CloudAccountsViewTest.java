package com.zenrilor.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilor.R;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.gui.MainPreferences;
import com.zenrilor.gui.NoteStorePreferences;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.server.AccountServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.zeroturnaround.zip.ZipUtil;

/** The widget side of jobs 19 (newlistPref binds a provider), 20 (the accounts list) and 13 (addlistPref
 * binds accounts to a store). Dropbox and Box play their clouds in local folders. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountsViewTest {
	AccountServer server;
	File serverDir;
	File dropbox;
	CloudStorageManager accounts;

	@Before
	public void startApp() throws Exception {
		for (Class<?> c : new Class<?>[] { NoteManager.class, CloudStorageManager.class }) {
			Field f = c.getDeclaredField("instance"); // singletons must not carry state of an earlier test
			f.setAccessible(true);
			f.set(null, null);
		}
		serverDir = Files.createTempDirectory("account").toFile();
		Files.write(new File(serverDir, "passwords.properties").toPath(), "ann=h1\n".getBytes());
		server = new AccountServer(0, serverDir);
		server.start();
		YNoteRequestManager.serverUrl = server.getUrl();
		dropbox = Files.createTempDirectory("dbx").toFile();
		System.setProperty("zenrilor.cloud.dropbox", dropbox.getPath());
		System.setProperty("zenrilor.cloud.box", Files.createTempDirectory("box").toString());
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		accounts = CloudStorageManager.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** An account as a finished sign-in leaves it: tokens kept, bound to the manager. */
	CloudProvider bind(String type, String name, String token) {
		CloudProvider p = accounts.createStorage(type);
		p.setDisplayName(name);
		p.setUserToken(token);
		p.setUserSecret(token);
		p.setUserRefreshToken(token);
		accounts.bindStorage(p);
		return p;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static AlertDialog open(PreferenceActivity screen, String key) throws Exception {
		DialogPreference p = (DialogPreference) screen.findPreference(key);
		Method click = DialogPreference.class.getDeclaredMethod("onClick");
		click.setAccessible(true);
		click.invoke(p);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) p.getDialog();
	}

	String profile() {
		File zip = new File(serverDir, "profiles/ann.zip");
		return zip.exists() ? new String(ZipUtil.unpackEntry(zip, "profile.json")) : "";
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void newAccountListsTheProvidersAndAChoiceStartsItsSignIn() throws Exception {
		String[][] expected = { { "Dropbox", "com.dropbox.client2.android.AuthActivity" },
				{ "Box", "com.zenrilor.note.box.BoxOAuthActivity" }, { "Sybedor", "cn.sybedor.android.sdk.ui.KPAuthView" } };
		MainPreferences prefs = Robolectric.buildActivity(MainPreferences.class).setup().get();
		for (int i = 0; i < expected.length; i++) {
			AlertDialog d = open(prefs, "newlistPref");
			ListView list = d.getListView();
			assertEquals(3, list.getAdapter().getCount());
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.choice_item_label_id)).getText().toString().trim());
			row.performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(d.isShowing());
			assertEquals(expected[i][0], PreferenceManager.getDefaultSharedPreferences(prefs).getString("newlistPref", null));
			Intent signIn = shadowOf(prefs).getNextStartedActivity();
			assertNotNull(expected[i][0], signIn);
			assertEquals(expected[i][1], signIn.getComponent().getClassName());
		}
	}

	@Test
	public void accountsListChecksRefreshesAndRemovesAnAccount() throws Exception {
		bind("Dropbox", "Dropbox7", "t1");
		bind("Dropbox", "Dropbox8", ""); // never linked: its check fails
		bind("Box", "Box3", "old");
		Activity view = Robolectric.buildActivity(CloudStorageListView.class).setup().get();
		ListView list = view.findViewById(R.id.noteList);
		assertEquals(3, list.getAdapter().getCount());
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++)
			rows[i] = list.getAdapter().getView(i, null, list);
		assertEquals("Dropbox7", ((TextView) rows[0].findViewById(R.id.canvas_thumb_title)).getText().toString());

		rows[0].findViewById(R.id.syncButton).performClick();
		waitFor(() -> text(R.string.cloud_storage_data_ok).equals(ShadowToast.getTextOfLatestToast()));
		rows[1].findViewById(R.id.syncButton).performClick();
		waitFor(() -> text(R.string.cloud_storage_data_failed).equals(ShadowToast.getTextOfLatestToast()));

		PreferenceManager.getDefaultSharedPreferences(view).edit().putString("lastUser", "ann").putString("lastUserPasswd", "h1").commit();
		rows[2].findViewById(R.id.refreshButton).performClick(); // a new token, kept in the profile
		ShadowLooper.idleMainLooper();
		String token = accounts.getCloudStorage("Box3").getUserToken();
		assertNotEquals("old", token);
		waitFor(() -> profile().contains("\"token\":\"" + token + "\""));

		rows[1].findViewById(R.id.removeButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(null, accounts.getCloudStorage("Dropbox8"));
		assertEquals(2, accounts.getStorageList().size());
		waitFor(() -> !profile().contains("Dropbox8") && profile().contains("Dropbox7"));
	}

	@Test
	public void emptyAccountsListClosesWithAHint() {
		Activity view = Robolectric.buildActivity(CloudStorageListView.class).setup().get();
		assertEquals(text(R.string.no_cloud_storage), ShadowToast.getTextOfLatestToast());
		assertTrue(view.isFinishing());
	}

	@Test
	public void tickingAnAccountBindsItToTheStoreAndMakesItsFolders() throws Exception {
		bind("Dropbox", "Dropbox7", "t1");
		NoteStore store = NoteManager.getInstance().getCurrentStore();
		NoteStorePreferences prefs = Robolectric.buildActivity(NoteStorePreferences.class,
				new Intent().putExtra("storeFile", store.getStorePath())).setup().get();
		AlertDialog d = open(prefs, "addlistPref");
		ListView list = d.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Dropbox7", list.getAdapter().getItem(0).toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Dropbox7", ((MultiIconListPreference) prefs.findPreference("addlistPref")).getValue());
		assertEquals(1, store.getSyncManager().getStorages().size());
		assertEquals("Dropbox7", ((CloudProvider) store.getSyncManager().getStorages().get(0)).getDisplayName());
		File notes = new File(dropbox, store.getStoreName() + "/notes");
		waitFor(notes::isDirectory);
	}
}
