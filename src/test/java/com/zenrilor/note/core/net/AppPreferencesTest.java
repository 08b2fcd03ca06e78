/*
 * Checks the MainPreferences screen. Each test builds a fresh screen, fires a preference through
 * the listener the screen registered, and then looks at what followed: a dialog, a started
 * activity, a toast, a stored value or a NoteManager timer. Work that talks to the AccountServer
 * from ServerTestBase runs in the background, so those outcomes are awaited with waitFor. The
 * manual test changes the default locale, and it is put back after every test.
 */
package com.zenrilor.note.core.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.webkit.WebView;

import com.zenrilor.R;
import com.zenrilor.gui.FeedbackActivity;
import com.zenrilor.gui.LoginActivity;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.gui.MainPreferences;
import com.zenrilor.gui.ManualActivity;
import com.zenrilor.note.core.NoteManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zenrilor.TestApp.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app preferences (MainPreferences) and what they start. */
public class AppPreferencesTest extends ServerTestBase {
	/**
	 * Captured when the test instance is created, before the test changes anything, so
	 * restoreLocale can put it back.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private MainPreferences prefsScreen() {
		return Robolectric.setupActivity(MainPreferences.class);
	}

	@SuppressWarnings("deprecation")
	private static Preference pref(MainPreferences a, String key) {
		return a.getPreferenceScreen().findPreference(key);
	}

	/** Clicks a preference through the listener the screen registered on it. */
	private static void click(MainPreferences a, String key) {
		Preference p = pref(a, key);
		// The listener must report the click as handled. The key serves as the assertion message,
		// so a failure names the preference.
		assertTrue(key, p.getOnPreferenceClickListener().onPreferenceClick(p));
	}

	private static String next(Context c) { // the next activity the app started
		Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Gives the class name for intents with a component and the data URI for those without,
		// such as the market link. It gives null when nothing was started.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Auto sync: the choice is kept and the periodic sync timer follows it. */
	@Test
	public void autoSyncPeriodic() throws Exception {
		MainPreferences a = prefsScreen();
		Preference p = pref(a, "auto_sync");
		// Calling the listener directly bypasses the preference's own saving, so the auto_sync
		// value read next must have been written by the listener itself.
		assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, true));
		assertTrue(prefs.getBoolean("auto_sync", false));
		// The periodic timer exists while auto sync is on, and it is cleared when auto sync is
		// turned off.
		assertNotNull(periodicTimer());
		p.getOnPreferenceChangeListener().onPreferenceChange(p, false);
		assertFalse(prefs.getBoolean("auto_sync", true));
		assertNull(periodicTimer());
	}

	/** About, change log and contribute show their asset pages; the manual opens by language. */
	@Test
	public void assetPagesAndManual() throws Exception {
		MainPreferences a = prefsScreen();
		String[] keys = { "about_zenrilor", "change_log", "contribute_app" };
		String[] pages = { "about_zenrilor.htm", "change_log.htm", "contribute.htm" };
		for (int i = 0; i < keys.length; i++) {
			click(a, keys[i]);
			// Each click shows an alert dialog whose view is a WebView loading the page from the
			// app's assets.
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			WebView wv = (WebView) shadowOf(d).getView();
			assertEquals("file:///android_asset/" + pages[i], shadowOf(wv).getLastLoadedUrl());
			// The asset must really exist; opening a missing one throws.
			assertNotNull(app.getAssets().open(pages[i]));
			d.dismiss();
		}
		click(a, "zenrilor_manual");
		assertEquals(ManualActivity.class.getName(), next(a));
		// The manual page follows the default locale, so a new ManualActivity is set up after each
		// change. JAPAN gives the ja page and TAIWAN the tw page.
		Locale.setDefault(Locale.JAPAN);
		ManualActivity m = Robolectric.setupActivity(ManualActivity.class);
		assertEquals("http://wiki.manual.example/ja/", shadowOf((WebView) m.findViewById(R.id.previewer)).getLastLoadedUrl());
		Locale.setDefault(Locale.TAIWAN);
		m = Robolectric.setupActivity(ManualActivity.class);
		assertEquals("http://wiki.manual.example/tw/", shadowOf((WebView) m.findViewById(R.id.previewer)).getLastLoadedUrl());
	}

	/** Rate opens the market page. */
	@Test
	public void rate() {
		MainPreferences a = prefsScreen();
		click(a, "rate_app");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.zenrilor", i.getDataString());
	}

	/** Check version: the same version says latest; another opens the market; no answer says failed. */
	@Test
	public void checkVersion() throws Exception {
		final MainPreferences a = prefsScreen();
		server.setVersion("V1.0");
		click(a, "check_ver");
		waitFor(() -> app.getString(R.string.latest_version).equals(toast()));
		// A version the app takes as its own gives the latest-version toast and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		server.setVersion("v1.1");
		click(a, "check_ver");
		// peek waits without consuming the start, so the following get can still check its data.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.zenrilor", shadowOf(a).getNextStartedActivity().getDataString());

		// With no server there is no answer, so the failure toast appears and nothing is started.
		server.stop();
		click(a, "check_ver");
		waitFor(() -> app.getString(R.string.check_update_failed).equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Feedback: the screen opens; the message reaches the server; an empty one or an unreachable server fails. */
	@Test
	public void feedback() throws Exception {
		MainPreferences a = prefsScreen();
		click(a, "about_feedback");
		assertEquals(FeedbackActivity.class.getName(), next(a));
		FeedbackActivity f = Robolectric.setupActivity(FeedbackActivity.class);
		type(f, R.id.emailFeedbackField, "me@mail.example");
		type(f, R.id.contentFeedbackField, "Nice notes");
		f.findViewById(R.id.sendFeedbackButton).performClick();
		waitFor(() -> app.getString(R.string.message_feedback_send_succeeded).equals(toast()));
		// The server keeps the message in feedback.txt, with a From line carrying the e-mail.
		String kept = new String(Files.readAllBytes(new File(server.getFolder(), "feedback.txt").toPath()), "UTF-8");
		assertTrue(kept, kept.contains("From: me@mail.example") && kept.contains("Nice notes"));

		// Empty content is refused with the failure toast. The previous toast was the success
		// text, so only the new failure can end the wait.
		type(f, R.id.contentFeedbackField, "");
		f.findViewById(R.id.sendFeedbackButton).performClick();
		waitFor(() -> app.getString(R.string.message_feedback_send_failure).equals(toast()));
		server.stop();
		// Reset so the previous failure toast cannot end the wait before the unreachable server's
		// failure arrives.
		ShadowToast.reset();
		type(f, R.id.contentFeedbackField, "Still nice");
		f.findViewById(R.id.sendFeedbackButton).performClick();
		waitFor(() -> app.getString(R.string.message_feedback_send_failure).equals(toast()));
	}

	/** Changing the language restarts the main screen; the first visit to the settings does not. */
	@Test
	public void languageChangeRestarts() {
		// With a kept user, the login screen should not be expected at start. Whatever start
		// MainActivity did record is drained, so the later check sees only the restart.
		prefs.edit().putString("lastUser", "x").commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		shadowOf(m).getNextStartedActivity();
		// Opening the settings must neither restart the main screen nor set pref_language.
		prefsScreen();
		assertFalse(m.isFinishing());
		assertFalse(prefs.contains("pref_language"));
		// Written straight to the shared preferences, not through the screen. This alone must
		// finish MainActivity and start a new one.
		prefs.edit().putString("pref_language", "ja").commit();
		assertTrue(m.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** Account name shows the user; change account logs out (credentials dropped, sync off, login screen). */
	@Test
	public void accountAndLogout() throws Exception {
		prefs.edit().putString("lastUser", "writer08").putString("lastUserPasswd", "abc").commit();
		// Set on, so the logout can be seen turning it off.
		NoteManager.getInstance().setAutoSync(true);
		MainPreferences a = prefsScreen();
		assertEquals("writer08", pref(a, "account_name").getSummary());
		assertTrue(pref(a, "change_account").isEnabled());
		click(a, "account_name"); // logged in: nothing happens
		assertNull(shadowOf(a).getNextStartedActivity());
		// Logging out removes both credentials, turns auto sync off and opens the login screen.
		click(a, "change_account");
		assertFalse(prefs.contains("lastUser") || prefs.contains("lastUserPasswd"));
		assertFalse(NoteManager.getInstance().isAutoSync());
		assertEquals(LoginActivity.class.getName(), next(a));

		// A fresh screen reads the cleared preferences. It shows the no-login prompt, change
		// account is disabled, and account name opens the login screen.
		a = prefsScreen();
		assertEquals(app.getString(R.string.setting_no_login_prompt), pref(a, "account_name").getSummary());
		assertFalse(pref(a, "change_account").isEnabled());
		click(a, "account_name");
		assertEquals(LoginActivity.class.getName(), next(a));
		click(a, "refresh_profile"); // no user: login screen instead of a load
		assertEquals(LoginActivity.class.getName(), next(a));
	}

	/** Refresh profile loads the user's profile from the server. */
	@Test
	public void refreshProfile() throws Exception {
		registerOnServer("writer09", "secret9", "nine@mail.example");
		String pw = users().getProperty("writer09");
		prefs.edit().putString("lastUser", "writer09").putString("lastUserPasswd", pw).commit();
		// The profile put on the server names one store folder, which the refresh should turn into
		// store data named Home.
		final String json = "{\"CloundStorage\":[],\"storeList\":[{\"folder\":\"/Notes/Home\"}]}";
		final boolean[] put = new boolean[1];
		// Puts the profile directly through the request manager. Only a finished request sets the
		// flag, so the error callbacks leave the wait running.
		YNoteRequestManager.getInstance(app).putProfile(json, "writer09", pw, new com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener() {
			public void onRequestFinished(com.foxykeep.datadroid.requestmanager.Request r, android.os.Bundle b) { put[0] = true; }
			public void onRequestConnectionError() {}
			public void onRequestDataError() {}
			public void onRequestCustomError() {}
		});
		waitFor(() -> put[0]);
		MainPreferences a = prefsScreen();
		click(a, "refresh_profile");
		// The start toast appears right after the click; the load itself finishes later, hence the
		// wait for the Home store.
		assertEquals(app.getString(R.string.profile_load_begin_toast), toast());
		waitFor(() -> com.zenrilor.note.core.CloudStorageManager.getInstance().findStoreData("Home") != null);
	}

	/**
	 * Read by reflection; non-null once periodic sync has been started.
	 */
	private static Object periodicTimer() throws Exception {
		java.lang.reflect.Field f = NoteManager.class.getDeclaredField("periodicTimer");
		f.setAccessible(true);
		return f.get(NoteManager.getInstance());
	}
}
