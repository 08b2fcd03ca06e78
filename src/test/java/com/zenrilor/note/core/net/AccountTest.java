/*
 * Exercises registration, login, start-up auto-login and the cloud profile against the
 * AccountServer that ServerTestBase starts for each test. The register and login helpers fill the
 * real activity fields and press OK. Requests run in the background, so outcomes are awaited on a
 * toast, an activity finishing or a server file rather than checked at once. Results are read back
 * from the server's password file through users() and from the default shared preferences. Tests
 * that need an existing user create it with registerOnServer, bypassing the screens.
 */
package com.zenrilor.note.core.net;

import android.app.Activity;
import android.content.Intent;

import com.zenrilor.R;
import com.zenrilor.gui.LoginActivity;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.gui.RegisterActivity;
import com.zenrilor.note.core.BackendDescriptor;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteManager;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.zeroturnaround.zip.ZipUtil;

import static com.zenrilor.TestApp.bindAccount;
import static com.zenrilor.TestApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-18: register, login, auto-login at start, the profile on the account server. */
public class AccountTest extends ServerTestBase {

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Resolves a string resource, so expected toasts match the texts the app itself shows.
	 */
	private String text(int id) {
		return app.getString(id);
	}

	/**
	 * Returns at once. The activity only finishes after the server has answered, so callers wait
	 * for that or for a toast.
	 */
	private RegisterActivity register(String user, String mail, String pw) {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		type(a, R.id.userRegisterField, user);
		type(a, R.id.emailRegisterField, mail);
		type(a, R.id.passwordRegisterField, pw);
		a.findViewById(R.id.okRegisterButton).performClick();
		return a;
	}

	private LoginActivity login(String user, String pw) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// A null user leaves the name field as the activity filled it, which lets a test check the
		// name offered after registering.
		if (user != null)
			type(a, R.id.userLoginField, user);
		type(a, R.id.passwordLoginField, pw);
		a.findViewById(R.id.okLoginButton).performClick();
		return a;
	}

	/** Jobs 16 + 15: register through the screen, the login screen offers the name, login keeps the account. */
	@Test
	public void registerThenLogin() throws Exception {
		// The spaces around the name and password must not reach the server. The server keeps the
		// hash of the trimmed pair under the trimmed name.
		final RegisterActivity r = register(" writer01 ", "writer01@mail.example", " secret1 ");
		waitFor(() -> r.isFinishing());
		assertEquals(hash("writer01", "secret1"), users().getProperty("writer01"));
		assertEquals(String.format(text(R.string.message_register_succeeded), "writer01"), toast());

		// No name is typed here, so the test can check that the screen itself filled it in.
		final LoginActivity l = login(null, "secret1"); // onResume filled in the registered name
		assertEquals("writer01", ((android.widget.EditText) l.findViewById(R.id.userLoginField)).getText().toString());
		waitFor(() -> l.isFinishing());
		// A successful login keeps the name, plus the server's stored hash rather than the typed
		// password.
		assertEquals("writer01", prefs.getString("lastUser", ""));
		assertEquals(users().getProperty("writer01"), prefs.getString("lastUserPasswd", ""));
	}

	/** The code's own checks refuse bad input before anything is sent. */
	@Test
	public void registerChecksInput() throws Exception {
		// These cases are refused locally and toasted at once, with no waiting. Names of 5 and of
		// 31 characters both get the same message, while the 8-character name below passes that
		// check.
		register("short", "a@b.example", "secret1");
		assertEquals(text(R.string.toastAccError03), toast());
		register("writer0123456789012345678901234", "a@b.example", "secret1"); // 31 characters
		assertEquals(text(R.string.toastAccError03), toast());
		// An address with nothing before the @ is refused.
		register("writer02", "@b.example", "secret1");
		assertEquals(text(R.string.toastAccError02), toast());
		// The padded password is five characters once trimmed, and it is refused with its own
		// message.
		register("writer02", "a@b.example", "  12345  ");
		assertEquals(text(R.string.toastAccError01), toast());
		// Gives any request that might have gone out time to reach the server before checking that
		// no user was kept.
		settle();
		assertTrue(users().isEmpty());
	}

	/** A taken name and a taken e-mail are refused and shown. */
	@Test
	public void registerRefusesTakenNameOrEmail() throws Exception {
		registerOnServer("writer03", "secret3", "three@mail.example");
		register("writer03", "other@mail.example", "secret9");
		waitFor(() -> text(R.string.message_register_name_taken).equals(toast()));
		// The e-mail check ignores case: an upper-case copy of a taken address is still refused.
		register("writer04", "THREE@mail.example", "secret9");
		waitFor(() -> text(R.string.message_register_email_taken).equals(toast()));
		// Only the user made by registerOnServer exists after both refusals.
		assertEquals(1, users().size());
	}

	/** A wrong password and an unreachable server are toasted and keep nothing. */
	@Test
	public void loginFailures() throws Exception {
		// The request manager's list of unanswered requests, read from the singleton that all
		// tests share.
		final java.util.List pending = YNoteRequestManager.getInstance(app).pendingRequests;
		final int before = pending.size(); // what earlier tests left unanswered
		registerOnServer("writer05", "secret5", "five@mail.example");
		final LoginActivity l = login("writer05", "wrong55");
		waitFor(() -> text(R.string.message_login_failure).equals(toast()));
		assertFalse(l.isFinishing());
		assertFalse(prefs.contains("lastUser"));

		// With the server stopped, the same failure toast is expected. It is reset first, so the
		// earlier identical toast cannot end the wait.
		server.stop();
		ShadowToast.reset();
		final LoginActivity l2 = login("writer05", "secret5");
		waitFor(() -> text(R.string.message_login_failure).equals(toast()));
		assertFalse(l2.isFinishing());
		assertFalse(prefs.contains("lastUser"));
		// the manager forgets each request and its listener once the answer is in
		waitFor(() -> pending.size() <= before);
	}

	/** The register link opens RegisterActivity, close finishes the login screen. */
	@Test
	public void loginLinks() {
		// Needs no server: the register link only starts an activity, and close only finishes the
		// screen.
		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		l.findViewById(R.id.registerLoginButton).performClick();
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		l.findViewById(R.id.closeLoginButton).performClick();
		assertTrue(l.isFinishing());
	}

	/** At start the kept credentials log in, the sync state is reset and auto sync starts. */
	@Test
	public void autoLoginAtStart() throws Exception {
		registerOnServer("writer06", "secret6", "six@mail.example");
		// Keeps the server's hash as the password, as a real login would. auto_sync set to true is
		// what the start-up login should switch on.
		prefs.edit().putString("lastUser", "writer06").putString("lastUserPasswd", users().getProperty("writer06"))
				.putBoolean("auto_sync", true).commit();
		Robolectric.setupActivity(MainActivity.class);
		// Auto sync is turned on after the background login. Both NoteManager timers, read by
		// reflection, must then be set.
		waitFor(() -> NoteManager.getInstance().isAutoSync());
		assertNotNull(timer("syncTimer"));
		assertNotNull(timer("periodicTimer"));
	}

	/** A refused auto-login leaves sync off; without credentials the login screen opens. */
	@Test
	public void autoLoginRefusedOrMissing() throws Exception {
		// A user the server does not know, so the start-up login is refused.
		prefs.edit().putString("lastUser", "nobody01").putString("lastUserPasswd", "0123").commit();
		Robolectric.setupActivity(MainActivity.class);
		// A refusal gives nothing to wait for, so settle lets the answer arrive before checking
		// that sync stayed off.
		settle();
		assertFalse(NoteManager.getInstance().isAutoSync());

		prefs.edit().remove("lastUser").remove("lastUserPasswd").commit();
		final Activity m = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> {
			// Polled until the login screen's intent shows up. Any other intent read here is
			// consumed and the poll goes on.
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
		});
		assertFalse(NoteManager.getInstance().isAutoSync());
	}

	/** A bound account is put into the profile on the server and loaded back (new ETag only). */
	@Test
	public void profilePutAndLoaded() throws Exception {
		registerOnServer("writer07", "secret7", "seven@mail.example");
		prefs.edit().putString("lastUser", "writer07").putString("lastUserPasswd", users().getProperty("writer07")).commit();
		CloudStorageManager csm = CloudStorageManager.getInstance();
		// Binding an account while a user is kept uploads the profile. The server keeps it as a
		// zip named after the user, holding profile.json.
		CloudProvider p = bindAccount("Dropbox", "Dropbox42", "tok42");
		final File zip = new File(server.getFolder(), "profiles/writer07.zip");
		waitFor(() -> zip.exists());
		JSONObject put = new JSONObject(new String(ZipUtil.unpackEntry(zip, "profile.json"), "UTF-8"));
		// The uploaded profile lists the bound account, with its token, first in the CloundStorage
		// array.
		assertEquals("tok42", put.getJSONArray("CloundStorage").getJSONObject(0).getString("token"));

		// the server's copy changes (another device): a store and a changed token
		put.getJSONArray("CloundStorage").getJSONObject(0).put("token", "tok43");
		// Adds a second account of REST type that carries its own providerUrl, to check what the
		// app takes from it.
		put.getJSONArray("CloundStorage").put(new JSONObject().put("providerType", "REST").put("provider", "Dropbox")
				.put("providerUrl", "http://elsewhere.example/").put("token", "tok8").put("name", "Dropbox8"));
		// A store folder of /Notes/Work/ should show up in the store data under the name Work.
		put.put("storeList", new JSONArray().put(new JSONObject().put("folder", "/Notes/Work/")));
		// Rewriting the zip gives the server a changed copy, which the next load must apply.
		zip.delete();
		Files.write(zip.toPath(), zipOf(put.toString()));
		csm.loadProfileFromCloud();
		waitFor(() -> csm.findStoreData("Work") != null);
		BackendDescriptor d = csm.getAccounts().iterator().next();
		// The changed token reaches both the stored descriptor and the provider object that was
		// already bound.
		assertEquals("tok43", d.userToken);
		assertEquals("tok43", p.getUserToken());
		assertEquals("Dropbox", d.provider);
		String url = null;
		for (BackendDescriptor a : csm.getAccounts())
			if ("Dropbox8".equals(a.displayName))
				url = a.providerUrl;
		// The expected value is an empty string rather than null, so the assertion also shows that
		// the loop found the new account.
		assertEquals("a new REST account takes no address from the profile", "", url);

		d.userToken = "local"; // the server's profile (same ETag) is not applied again
		csm.loadProfileFromCloud();
		settle();
		// The local value survives because the unchanged profile is not applied a second time.
		assertEquals("local", d.userToken);
	}

	/**
	 * Builds, in memory, a zip holding a single profile.json entry: the form in which the server
	 * keeps profiles.
	 */
	private static byte[] zipOf(String json) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		ZipUtil.pack(new org.zeroturnaround.zip.ZipEntrySource[] {
				new org.zeroturnaround.zip.ByteSource("profile.json", json.getBytes("UTF-8")) }, out);
		return out.toByteArray();
	}

	/**
	 * Reads a private NoteManager field by reflection; a non-null value is taken as that timer
	 * having been started.
	 */
	private static Object timer(String name) throws Exception {
		java.lang.reflect.Field f = NoteManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(NoteManager.getInstance());
	}
}
