/*
 * Robolectric tests that use the preferences screen to bind Dropbox, Box and Sybedor accounts,
 * then run a backend's file operations. Each test starts a local AccountServer and SybedorServer
 * on free ports and points the request manager and the Sybedor SDK at them. System properties send
 * Dropbox and Box to temporary folders. The helpers chain together: pick opens the storage dialog
 * and returns the sign-in intent, signInSybedor goes through the SDK screens, and assertBound
 * waits until CloudStorageManager holds a new account that the profile zip on the account server
 * also lists. A snapshot of the account list taken before a sign-in tells the new account apart
 * from earlier ones.
 */
package com.zenrilor.note;

import static com.zenrilor.TestApp.openDialog;
import static com.zenrilor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.LoginHelper;
import cn.sybedor.android.sdk.ui.KPAuthView;
import cn.sybedor.android.sdk.ui.KPLoginView;
import cn.sybedor.server.SybedorServer;

import com.dropbox.client2.android.AuthActivity;
import com.zenrilor.R;
import com.zenrilor.gui.MainPreferences;
import com.zenrilor.note.box.BoxOAuthActivity;
import com.zenrilor.note.core.BackendDescriptor;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.RemoteFile;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.note.sybedor.YSybedorStorage;
import com.zenrilor.server.AccountServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Binding a cloud account from the preferences, and the backends' file operations. */
@RunWith(RobolectricTestRunner.class)
public class BackendsTest {
	/**
	 * Each test gets fresh folders, so cloud, account and Sybedor data never carry over from one
	 * test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AccountServer account;
	private SybedorServer sybedor;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// These properties send the Dropbox and Box clients to local folders, so they are set
		// before any provider is created.
		System.setProperty("zenrilor.cloud.dropbox", tmp.newFolder("dropbox").getPath());
		System.setProperty("zenrilor.cloud.box", tmp.newFolder("box").getPath());
		// Port 0 lets the server take a free port; getUrl reports the real address, so serverUrl
		// can only be assigned after start.
		account = new AccountServer(0, tmp.newFolder("account"));
		account.start();
		YNoteRequestManager.serverUrl = account.getUrl();
		sybedor = SybedorServer.start(tmp.newFolder("sybedor"), 0);
		// Called once the server runs and before any SDK call, such as those in sybedorAccount.
		sybedor.pointSdkHere();
		app = RuntimeEnvironment.getApplication();
		// NoteManager gets the application context before any store or cloud manager work.
		NoteManager.setContext(app);
	}

	@After
	public void tearDown() {
		// Each test starts its own servers, so both are stopped here to free their ports.
		account.stop();
		sybedor.stop();
	}

	/** A Sybedor account (registered through the SDK's LoginHelper, captcha image fetched). */
	private KPAuth sybedorAccount(String email) throws Exception {
		// KPManager.init has to come before getLoginHelper.
		KPManager.init("YOUR_SYBEDOR_APP_KEY", "YOUR_SYBEDOR_APP_SECRET");
		LoginHelper helper = KPManager.getLoginHelper();
		// The captcha URL is opened before lastCaptcha is read, so the code passed to register is
		// the one just issued.
		new URL(helper.verCode()).openStream().close();
		return helper.register(email, "secret1", sybedor.lastCaptcha());
	}

	/** The account entries of the profile last put on the account server for user u. */
	private JSONArray profileAccounts() {
		// The account server keeps a user's profile as profiles/<user>.zip under its folder; "u"
		// is the user registered in bindEachStorageFromPreferences.
		File zip = new File(account.getFolder(), "profiles/u.zip");
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// Entries are skipped until profile.json turns up; the other entries are never read.
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (e.getName().equals("profile.json")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					// The "CloundStorage" array holds one object per bound account, with the keys
					// provider, token and name.
					return new JSONObject(out.toString("UTF-8")).getJSONArray("CloundStorage");
				}
		} catch (Exception e) {
			// not put yet
		}
		// A missing or unreadable zip, or one without profile.json, gives an empty array, so a
		// caller polling with waitFor just sees no accounts yet.
		return new JSONArray();
	}

	private boolean profileHas(BackendDescriptor d) {
		JSONArray list = profileAccounts();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// An entry matches only when provider, token and display name all agree with the
			// descriptor.
			if (o.optString("provider").equals(d.provider) && o.optString("token").equals(d.userToken)
					&& o.optString("name").equals(d.displayName))
				return true;
		}
		return false;
	}

	/** The account bound since the given snapshot, of the given provider. */
	private static BackendDescriptor boundSince(List<BackendDescriptor> before, String provider) {
		// New means not contained in the snapshot, as decided by BackendDescriptor.equals; the
		// first new account of the provider is returned, or null if there is none.
		for (BackendDescriptor d : CloudStorageManager.getInstance().getAccounts())
			if (!before.contains(d) && d.provider.equals(provider))
				return d;
		return null;
	}

	/** Picks a storage type in the dialog of the preference "newlistPref"; the sign-in activity it starts. */
	private static Intent pick(MainPreferences prefs, String type) throws Exception {
		// Each row's label is trimmed and compared with the type, and a row that matches is
		// clicked.
		AlertDialog d = openDialog(prefs, "newlistPref");
		ListView list = d.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, and that row is the one
			// clicked.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.choice_item_label_id)).getText().toString().trim().equals(type))
				row.performClick();
		}
		// Idling runs the work the click posted; after that the dialog must be closed.
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		// The next started activity is the provider's sign-in screen, or null if none was started.
		return shadowOf(prefs).getNextStartedActivity();
	}

	/** Picks Sybedor and signs in on its screens (KPAuthView, then the e-mail login) as the user would. */
	private static void signInSybedor(ActivityController<MainPreferences> controller, String email) throws Exception {
		Intent signIn = pick(controller.get(), "Sybedor");
		KPAuthView auth = Robolectric.buildActivity(KPAuthView.class, signIn).setup().get();
		// The login button starts KPLoginView for a result; the test takes that intent from the
		// shadow and builds the activity itself.
		auth.findViewById(R.id.activity_select_login_login).performClick();
		Intent loginIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
		KPLoginView login = Robolectric.buildActivity(KPLoginView.class, loginIntent).setup().get();
		((TextView) login.findViewById(R.id.edittext_username)).setText(email);
		((TextView) login.findViewById(R.id.edittext_password)).setText("secret1");
		login.findViewById(R.id.button_login).performClick();
		// Login completes asynchronously, so the test polls until the activity finishes before it
		// reads the result.
		waitFor(() -> login.isFinishing());
		// The login's result code and intent are handed back to KPAuthView, as the system does
		// when the user returns.
		shadowOf(auth).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Pausing and resuming the preferences plays the user's return from sign-in, which is when
		// the new account is taken up.
		controller.pause().resume();
	}

	private void assertBound(List<BackendDescriptor> before, String provider) throws Exception {
		// The binding and the profile upload both finish in the background, so the test polls
		// until the account exists and the profile lists it.
		waitFor(() -> boundSince(before, provider) != null && profileHas(boundSince(before, provider)));
		BackendDescriptor d = boundSince(before, provider);
		assertNotNull(provider + " bound", d);
		assertFalse(d.userToken.isEmpty());
		// The display name starts with the provider name, e.g. "Dropbox" followed by a suffix.
		assertTrue(d.displayName.startsWith(provider));
		assertTrue(provider + " in the profile", profileHas(d));
		assertTrue(d.cloudProvider.checkAvailable()); // the kept token works
	}

	// The preference binds Dropbox, Box and Sybedor through their sign-in; each is kept in the profile.
	@Test
	public void bindEachStorageFromPreferences() throws Exception {
		// Registers user "u" with password "p" straight on the account server; the "lastUser"
		// preferences then make "u" current, so the profile is put under profiles/u.zip.
		HttpURLConnection c = (HttpURLConnection) new URL(account.getUrl() + "/ynote/register.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("user=u&passwd=p&email=u%40example.com".getBytes());
		assertEquals(200, c.getResponseCode());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastUser", "u")
				.putString("lastUserPasswd", "p").commit();
		// The Sybedor account has to exist before its sign-in at the end of this test.
		sybedorAccount("cloud@example.com");
		ActivityController<MainPreferences> controller = Robolectric.buildActivity(MainPreferences.class).setup();
		MainPreferences prefs = controller.get();

		// A single snapshot serves all three bindings, since each check looks for a different
		// provider.
		List<BackendDescriptor> before = new ArrayList<BackendDescriptor>(CloudStorageManager.getInstance().getAccounts());
		Intent signIn = pick(prefs, "Dropbox");
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		// Only setup of the sign-in activity is needed here; the account is bound on the resume
		// that follows.
		Robolectric.buildActivity(AuthActivity.class, signIn).setup();
		controller.pause().resume(); // back from the sign-in page
		assertBound(before, "Dropbox");

		signIn = pick(prefs, "Box");
		assertEquals(BoxOAuthActivity.class.getName(), signIn.getComponent().getClassName());
		Robolectric.buildActivity(BoxOAuthActivity.class, signIn).setup();
		controller.pause().resume();
		assertBound(before, "Box");

		signInSybedor(controller, "cloud@example.com");
		assertBound(before, "Sybedor");
	}

	// A sign-in left without an answer binds nothing, now or at a later return.
	@Test
	public void signInWithoutAnswerBindsNothing() throws Exception {
		ActivityController<MainPreferences> controller = Robolectric.buildActivity(MainPreferences.class).setup();
		// An earlier sign-in is completed first so that its account is already in the count; the
		// sign-in activity of the second pick is never built.
		Robolectric.buildActivity(AuthActivity.class, pick(controller.get(), "Dropbox")).setup(); // an earlier sign-in
		int accounts = CloudStorageManager.getInstance().getAccounts().size();
		pick(controller.get(), "Dropbox"); // the user backs out of this one
		// Two returns check that a later return does not pick up the abandoned sign-in either.
		controller.pause().resume();
		controller.pause().resume();
		// Runs any posted work before the accounts are counted.
		ShadowLooper.idleMainLooper();
		assertEquals(accounts, CloudStorageManager.getInstance().getAccounts().size());
	}

	// A Sybedor sign-in that was left binds nothing with the next one; binding a second Sybedor
	// account leaves the first account's token alone.
	@Test
	public void secondSybedorAccountKeepsTheFirst() throws Exception {
		sybedorAccount("one@example.com");
		sybedorAccount("two@example.com");
		ActivityController<MainPreferences> controller = Robolectric.buildActivity(MainPreferences.class).setup();
		List<BackendDescriptor> before = new ArrayList<BackendDescriptor>(CloudStorageManager.getInstance().getAccounts());
		// The abandoned pick leaves a Sybedor sign-in that was started but never answered; the
		// next sign-in must still bind only one account.
		pick(controller.get(), "Sybedor"); // the user backs out of this one
		controller.pause().resume();
		signInSybedor(controller, "one@example.com");
		waitFor(() -> boundSince(before, "Sybedor") != null);
		BackendDescriptor first = boundSince(before, "Sybedor");
		// Exactly one more account means the abandoned sign-in added none.
		assertEquals(before.size() + 1, CloudStorageManager.getInstance().getAccounts().size());
		String token = first.userToken;
		// Adding the first account to the snapshot makes boundSince return only the second one.
		before.add(first);
		signInSybedor(controller, "two@example.com");
		waitFor(() -> boundSince(before, "Sybedor") != null);
		assertNotNull(boundSince(before, "Sybedor"));
		// The first account's token is unchanged after the second binding, and the second account
		// got a token of its own.
		assertEquals(token, first.userToken);
		assertFalse(token.equals(boundSince(before, "Sybedor").userToken));
	}

	/** File operations on one backend: create folder, upload (twice), list, download, copy, delete; errors give null. */
	private void fileOps(CloudProvider cp) throws Exception {
		// Paths are absolute from the account root; "/store/revisions" can only be created once
		// "/store" exists.
		assertTrue(cp.checkAvailable()); // an empty root counts as available
		assertNotNull(cp.requestCreateFolder("/store", null));
		assertNotNull(cp.requestCreateFolder("/store/revisions", null));
		// Creating a folder that already exists gives null, not a result.
		assertNull(cp.requestCreateFolder("/store", null)); // exists
		File local = tmp.newFile("summary.json");
		Files.write(local.toPath(), "{\"v\":1}".getBytes());
		// The same local file goes twice into the same folder; the second upload replaces the
		// first, so the listing holds one file with the second content.
		cp.requestUpload(local.getPath(), "/store/revisions", true, null);
		Files.write(local.toPath(), "{\"v\":22}".getBytes());
		cp.requestUpload(local.getPath(), "/store/revisions", true, null);

		List<RemoteFile> list = (List<RemoteFile>) cp.requestMetadata("/store/revisions", null);
		assertEquals(1, list.size());
		assertTrue(list.get(0).path, list.get(0).path.endsWith("/summary.json"));
		assertFalse(list.get(0).directory);
		// Times are compared in whole seconds, so 1500 ms and 1999 ms both count as 1.
		assertEquals(local.lastModified() / 1000, list.get(0).modifiedTime / 1000); // its time, not its size
		File down = new File(tmp.getRoot(), "down.json");
		cp.requestDownload("/store/revisions/summary.json", down.getPath(), 1, null);
		assertEquals("{\"v\":22}", new String(Files.readAllBytes(down.toPath())));

		// Copying into "/store/" keeps the file name, so "/store" then lists two entries:
		// revisions and summary.json.
		assertNotNull(cp.requestCopy("/store/revisions/summary.json", "/store/", null));
		assertEquals(2, ((List) cp.requestMetadata("/store", null)).size());
		// After the copy is deleted, the revisions folder is the only entry left.
		cp.requestDelete("/store/summary.json", null);
		list = (List<RemoteFile>) cp.requestMetadata("/store", null);
		assertEquals(1, list.size());
		assertTrue(list.get(0).directory);
		// Missing paths make both listing and copying return null rather than throw.
		assertNull(cp.requestMetadata("/missing", null));
		assertNull(cp.requestCopy("/missing.json", "/store/", null));
	}

	// File operations: Sybedor against the Sybedor server.
	@Test
	public void sybedorFileOperations() throws Exception {
		KPAuth auth = sybedorAccount("files@example.com");
		// Without a token and secret the storage can neither list nor report itself available.
		YSybedorStorage unsigned = new YSybedorStorage(app);
		assertNull(unsigned.requestMetadata("/", null));
		assertFalse(unsigned.checkAvailable());
		YSybedorStorage storage = new YSybedorStorage(app);
		storage.setUserToken(auth.getToken());
		storage.setUserSecret(auth.getSecret());
		fileOps(storage);
	}
}
