/*
 * Gives each test a fresh AccountServer and points the request manager's static serverUrl at it,
 * after binding NoteManager and CloudStorageManager to the Robolectric application. After each
 * test, sync is switched off and the server stopped. The singleton CloudStorageManager's accounts,
 * store data and user id are then emptied by reflection, because the singleton outlives the test.
 * Helpers let subclasses type into fields, wait a fixed time, compute the app's password hash,
 * read the server's kept users and register a user without the screens.
 */
package com.zenrilor.note.core.net;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zenrilor.TestApp;
import com.zenrilor.note.YodaNDK;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.server.AccountServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/** Shared set-up of taccount's tests: an AccountServer on 127.0.0.1 the request layer is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected AccountServer server;
	protected Application app;
	protected SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		NoteManager.setContext(app);
		CloudStorageManager.attachContext(app).resetSyncState();
		// Port 0 asks for any free port, so the address must be read back from the server.
		server = new AccountServer(0, null);
		server.start();
		// A static field: every request made from here on goes to this server, until the next
		// test's set-up replaces it.
		YNoteRequestManager.serverUrl = server.getUrl();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void stopServer() {
		// Turned off first, so no timer tries to sync against the stopped server.
		NoteManager.getInstance().setAutoSync(false);
		NoteManager.getInstance().setPeriodicSync(false);
		server.stop();
		// leave no accounts or store configs for the next class
		CloudStorageManager csm = CloudStorageManager.getInstance();
		try {
			for (String f : new String[] { "storeDatas", "userId", "accounts" }) {
				java.lang.reflect.Field field = CloudStorageManager.class.getDeclaredField(f);
				field.setAccessible(true);
				if (f.equals("accounts"))
					((java.util.Map<?, ?>) field.get(csm)).clear();
				else
					field.set(csm, f.equals("userId") ? "" : new org.json.JSONArray());
			}
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test at tear-down rather than leaving state behind.
			throw new AssertionError(e);
		}
		csm.resetSyncState();
	}

	/** Lets pending requests finish without waiting for anything in particular. */
	protected static void settle() throws Exception {
		// About a second in all: twenty rounds of 50 ms. The main looper is idled each round, so
		// answers posted back to it are delivered.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String hash(String user, String pw) {
		// The same hex hash the app computes, for comparing with what the server stored.
		return new YodaNDK().hexPasswd(user, pw);
	}

	/** The server's kept users (user -> password hash). */
	protected Properties users() throws Exception {
		// Empty when the server has not written the file yet, that is, before any registration.
		Properties p = new Properties();
		File f = new File(server.getFolder(), "passwords.properties");
		if (f.exists())
			try (FileInputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return p;
	}

	/** A user registered directly on the server, as the app registers one. */
	protected void registerOnServer(final String user, String pw, String email) throws Exception {
		final boolean[] done = new boolean[1];
		// Every outcome sets done, so the wait ends either way. Success is then checked against
		// the server's file.
		YNoteRequestManager.getInstance(app).register(user, email, pw, new com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener() {
			public void onRequestFinished(com.foxykeep.datadroid.requestmanager.Request r, android.os.Bundle b) { done[0] = true; }
			public void onRequestConnectionError() { done[0] = true; }
			public void onRequestDataError() { done[0] = true; }
			public void onRequestCustomError() { done[0] = true; }
		});
		TestApp.waitFor(() -> done[0]);
		assertTrue(users().containsKey(user));
	}
}
