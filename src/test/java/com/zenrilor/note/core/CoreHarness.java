/*
 * freshApp runs before each test. It closes any stores left open, calls forget, starts an
 * AccountServer under the app's cache folder, swaps YNoteRequestManager.serverUrl and sets the
 * Dropbox folder property. stopAll waits for transfers to drain and then undoes these steps.
 * Subclasses call startMain first, because bindDropbox needs the MainActivity it sets. They use
 * remote to look at the files a sync wrote to the Dropbox folder.
 */
package com.zenrilor.note.core;

import static com.zenrilor.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dropbox.client2.android.AuthActivity;
import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.server.AccountServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the core tests: each test gets a fresh app (the singletons and the static store
 * folder forgotten, since Robolectric gives each test a new files folder), an account server and a
 * local folder that plays Dropbox.
 */
abstract class CoreHarness {
	AccountServer server;
	String oldServerUrl;
	File dropbox;
	MainActivity main;

	@Before
	public void freshApp() throws Exception {
		// Iterates over a copy because closing can change the manager's list; errors while closing
		// are ignored so that one bad store does not stop the reset.
		for (Object s : new ArrayList(NoteManager.getInstance().getStores()))
			try { NoteManager.getInstance().closeStore((NoteStore) s); } catch (Exception e) { }
		forget();
		File tmp = RuntimeEnvironment.getApplication().getCacheDir();
		server = new AccountServer(0, new File(tmp, "account"));
		server.start();
		// The previous URL is kept so stopAll can restore it for later tests.
		oldServerUrl = YNoteRequestManager.serverUrl;
		YNoteRequestManager.serverUrl = server.getUrl();
		dropbox = new File(tmp, "dropbox");
		System.setProperty("zenrilor.cloud.dropbox", dropbox.getAbsolutePath());
	}

	@After
	public void stopAll() throws Exception {
		// Waits for transfers first, so no background upload runs into a closed store or a stopped
		// server.
		waitFor(() -> pendingTransfers() == 0);
		for (Object s : new ArrayList(NoteManager.getInstance().getStores()))
			try { NoteManager.getInstance().closeStore((NoteStore) s); } catch (Exception e) { }
		server.stop();
		YNoteRequestManager.serverUrl = oldServerUrl;
		System.clearProperty("zenrilor.cloud.dropbox");
	}

	/** Starts the app as the launcher does; the first start creates and opens the store "example". */
	NoteStore startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the work the first start posted; after that the current store is "example".
		ShadowLooper.idleMainLooper();
		return NoteManager.getInstance().getCurrentStore();
	}

	/** Signs a Dropbox account in through the provider's sign-in and binds it, as the preferences do. */
	CloudProvider bindDropbox(String name) {
		CloudProvider p = CloudStorageManager.getInstance().createStorage("Dropbox");
		p.setDisplayName(name);
		// Requesting the token starts the sign-in activity on main; creating that activity
		// completes the sign-in.
		p.requestOauthRequesttoken(main, null);
		Intent signIn = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(AuthActivity.class, signIn).create();
		// On success the listener binds the "CloudStorage" parcelable from the result bundle;
		// errors are ignored, so a failed sign-in leaves the name unbound and the lookup below
		// returns null.
		p.requestOauthAccesstoken(new com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener() {
			public void onRequestFinished(Request r, Bundle b) { CloudStorageManager.getInstance().bindStorage((CloudProvider) b.getParcelable("CloudStorage")); }
			public void onRequestConnectionError() { }
			public void onRequestDataError() { }
			public void onRequestCustomError() { }
		});
		// Looks the account up by its display name, the one set above.
		return CloudStorageManager.getInstance().getCloudStorage(name);
	}

	File remote(String path) {
		return new File(dropbox, path);
	}
}
