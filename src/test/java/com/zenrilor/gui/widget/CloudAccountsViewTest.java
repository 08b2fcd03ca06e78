/*
 * Checks the cloud accounts list activity against a local AccountServer whose password file holds
 * one user. startApp resets app state, starts the server, points the request manager at it, sets
 * both cloud folder properties to temp dirs and launches MainActivity, then takes the
 * CloudStorageManager instance the tests inspect. Rows are built from the list's adapter and their
 * buttons clicked. Results are read from toasts, from the manager, and from the profile zip the
 * server keeps per user.
 */
package com.zenrilor.gui.widget;

import static com.zenrilor.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilor.R;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.server.AccountServer;

import java.io.File;
import java.nio.file.Files;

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

/** The accounts list. Dropbox and Box play their clouds in local folders. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountsViewTest {
	AccountServer server;
	File serverDir;
	CloudStorageManager accounts;

	@Before
	public void startApp() throws Exception {
		forget(); // singletons must not carry state of an earlier test
		serverDir = Files.createTempDirectory("account").toFile();
		// Gives the server the user ann with password h1, which is later stored as the last login
		// when a token is refreshed.
		Files.write(new File(serverDir, "passwords.properties").toPath(), "ann=h1\n".getBytes());
		server = new AccountServer(0, serverDir);
		server.start();
		YNoteRequestManager.serverUrl = server.getUrl();
		// Each cloud gets a fresh temp folder, so no remote files carry over between tests.
		System.setProperty("zenrilor.cloud.dropbox", Files.createTempDirectory("dbx").toString());
		System.setProperty("zenrilor.cloud.box", Files.createTempDirectory("box").toString());
		// MainActivity is set up and its looper work idled before the manager instance is read.
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		accounts = CloudStorageManager.getInstance();
	}

	@After
	public void stopServer() {
		// Only the server stops. serverUrl and the system properties stay set until the next
		// startApp overwrites them.
		server.stop();
	}

	String profile() {
		// The server keeps ann's profile as profiles/ann.zip with a profile.json entry. The result
		// is "" until that zip exists, so contains checks simply keep waiting.
		File zip = new File(serverDir, "profiles/ann.zip");
		return zip.exists() ? new String(ZipUtil.unpackEntry(zip, "profile.json")) : "";
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void accountsListChecksRefreshesAndRemovesAnAccount() throws Exception {
		// Three accounts bound in this order, and the rows follow it, as the first title shows.
		bindAccount("Dropbox", "Dropbox7", "t1");
		bindAccount("Dropbox", "Dropbox8", ""); // never linked: its check fails
		bindAccount("Box", "Box3", "old");
		Activity view = Robolectric.buildActivity(CloudStorageListView.class).setup().get();
		ListView list = view.findViewById(R.id.noteList);
		assertEquals(3, list.getAdapter().getCount());
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++)
			rows[i] = list.getAdapter().getView(i, null, list);
		assertEquals("Dropbox7", ((TextView) rows[0].findViewById(R.id.canvas_thumb_title)).getText().toString());

		rows[0].findViewById(R.id.syncButton).performClick();
		// The check result comes back as a toast, and waitFor polls until the expected one is the
		// latest.
		waitFor(() -> text(R.string.cloud_storage_data_ok).equals(ShadowToast.getTextOfLatestToast()));
		rows[1].findViewById(R.id.syncButton).performClick();
		waitFor(() -> text(R.string.cloud_storage_data_failed).equals(ShadowToast.getTextOfLatestToast()));

		// The stored login of ann, which the refresh uses against the account server.
		PreferenceManager.getDefaultSharedPreferences(view).edit().putString("lastUser", "ann").putString("lastUserPasswd", "h1").commit();
		rows[2].findViewById(R.id.refreshButton).performClick(); // a new token, kept in the profile
		ShadowLooper.idleMainLooper();
		// The new token replaces "old" in the manager at once, and it reaches the profile on the
		// server only later.
		String token = accounts.getCloudStorage("Box3").getUserToken();
		assertNotEquals("old", token);
		waitFor(() -> profile().contains("\"token\":\"" + token + "\""));

		// Removing the unlinked account leaves two in the list and in the manager. It is dropped
		// from the profile while Dropbox7 is kept.
		rows[1].findViewById(R.id.removeButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(null, accounts.getCloudStorage("Dropbox8"));
		assertEquals(2, accounts.getStorageList().size());
		waitFor(() -> !profile().contains("Dropbox8") && profile().contains("Dropbox7"));
	}

	@Test
	public void emptyAccountsListClosesWithAHint() {
		// No account is bound after the reset in startApp, so the activity shows the hint and
		// finishes at once.
		Activity view = Robolectric.buildActivity(CloudStorageListView.class).setup().get();
		assertEquals(text(R.string.no_cloud_storage), ShadowToast.getTextOfLatestToast());
		assertTrue(view.isFinishing());
	}
}
