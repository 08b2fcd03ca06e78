/*
 * Tests the main screen from a user's side: first and later launches, shared text, browsing
 * categories, notes from templates, the back-button exit and synchronizing. Each test launches
 * cold through Gui and drives taps, menu items and back presses. It then checks the grid, tree,
 * toasts, started activities and default preferences, and often rereads the store from disk.
 * Timing rules are tested by moving the activity's recorded click times into the past with ago,
 * rather than by sleeping. After each test the cloud redirection is turned off before the
 * singletons are forgotten.
 */
package com.zenrilor.gui;

import static com.zenrilor.TestApp.*;
import static com.zenrilor.gui.Gui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import com.agimind.widget.SlideHolder;
import com.zenrilor.R;
import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.NoteTemplate;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.zeroturnaround.zip.ZipUtil;

/** Jobs 1, 2, 3, 6, 7 and 8: start, share in, browse, note from a template, back, synchronize. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@After
	public void dropAppState() throws Exception {
		// This undoes StoresTest.cloudOn, which one test here switches on, before the singletons
		// are dropped.
		StoresTest.cloudOff();
		forget();
	}

	static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	static List<String> gridUids(MainActivity a) {
		List<String> r = new ArrayList<String>();
		for (Note n : grid(a))
			r.add(n.getUid());
		return r;
	}

	static boolean panelOpen(MainActivity a) {
		// The SlideHolder is the sliding panel that holds the category tree.
		return ((SlideHolder) a.findViewById(R.id.slideHolder)).isOpened();
	}

	@Test
	public void firstLaunchCreatesExampleAndLaterLaunchReopensLastCategory() throws Exception {
		MainActivity a = launch();
		// The first launch creates the example store in the app's files directory and records it
		// as the default store.
		assertTrue(new File(a.getFilesDir(), "NoteStore/example/index.yns").exists());
		assertEquals("example", prefs(a).getString("defaultStoreFile", ""));
		assertEquals(Arrays.asList("Notebook", "Work", "Personal", "Ideas", "Favorites", "Trash"), tree(a));
		assertEquals(uids(store(), "Notebook"), gridUids(a));
		assertEquals("Welcome", grid(a).get(0).getTitle());
		assertTrue(panelOpen(a));

		tapCategory(a, "Work");
		// Ending the lifecycle before relaunching lets the activity keep the current category,
		// which the next launch reopens.
		controller.pause().stop().destroy();
		a = launch();
		assertEquals("example", store().getStoreName());
		assertEquals("Work", NoteManager.getInstance().getCurrentCategory().getName());
		assertEquals(uids(store(), "Work"), gridUids(a));
		assertFalse(gridUids(a).isEmpty());
		assertFalse(panelOpen(a));
	}

	@Test
	public void sharedTextAndHtmlBecomeNotesOfTheDefaultStore() throws Exception {
		// Each SEND launch stores its text as a new note in Notebook of the default store; the
		// reread shows both were saved.
		launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy milk"));
		launch(new Intent(Intent.ACTION_SEND).setType("text/html")
				.putExtra(Intent.EXTRA_HTML_TEXT, "<p>Call <b>Ann</b></p>"));
		NoteStore s = reread("example");
		List<String> contents = new ArrayList<String>(), htmls = new ArrayList<String>();
		for (Object o : s.listNotes(category(s, "Notebook"))) {
			contents.add(((Note) o).getContent());
			htmls.add(((Note) o).getHtml());
		}
		assertTrue(contents.toString(), contents.contains("Buy milk"));
		assertTrue(htmls.toString(), htmls.contains("<p>Call <b>Ann</b></p>"));
	}

	@Test
	public void tapOnCategoryShowsItsNotesAndHomeAndBackOpenAndCloseThePanel() throws Exception {
		MainActivity a = launch();
		// The panel is open on a first launch, so the first back closes it instead of finishing.
		a.onBackPressed();
		assertFalse(panelOpen(a));
		assertFalse(a.isFinishing());
		choose(a, android.R.id.home);
		assertTrue(panelOpen(a));

		tapCategory(a, "Work");
		assertEquals("Work", NoteManager.getInstance().getCurrentCategory().getName());
		assertEquals(uids(store(), "Work"), gridUids(a));
		tapCategory(a, "Trash");
		assertTrue(grid(a).isEmpty());
		// An empty category such as Trash shows an empty grid and the no_record toast.
		assertEquals(a.getString(R.string.no_record), ShadowToast.getTextOfLatestToast());

		choose(a, android.R.id.home);
		assertFalse(panelOpen(a));
	}

	@Test
	public void templateMenuCreatesANoteFromTheTemplate() throws Exception {
		MainActivity a = launch();
		a.onBackPressed();
		NoteTemplate t = NoteTemplate.loadTemplates().get(0);
		// A template's id also serves as its options-menu item id.
		choose(a, t.id);

		Note n = grid(a).get(0);
		// The new note opens at once as an editor in the first grid cell.
		assertTrue(((android.view.ViewGroup) a.findViewById(R.id.note_grid)).getChildAt(0) instanceof YHtmlEditorEx);
		// The expected HTML is the index.htm entry of the template's zip asset, read as UTF-8.
		String html = new String(ZipUtil.unpackEntry(a.getAssets().open(t.templatePath), "index.htm"), "UTF-8");
		NoteStore s = reread("example");
		assertTrue(uids(s, "Notebook").contains(n.getUid()));
		Note saved = s.getNote(n.getUid());
		assertEquals(html, saved.getHtml());
		assertTrue(saved.getProperty("ynote_preview_style").startsWith("background-color"));
	}

	@Test
	public void backHintsInTheFirstRunsAndASecondPressWithinThreeSecondsLeaves() throws Exception {
		MainActivity a = launch();
		a.onBackPressed(); // closes the panel
		a.onBackPressed();
		// A second back shows the exit hint with 4, and a press more than three seconds later
		// shows it again with 3. By then runCounter has reached 2.
		assertEquals(String.format(a.getString(R.string.backbutton_quit_message), 4), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		ago(a, "lastBackPressTime", 3500);
		a.onBackPressed();
		assertEquals(String.format(a.getString(R.string.backbutton_quit_message), 3), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(2, prefs(a).getInt("runCounter", 0));
		// A press 1 s after the last one is within three seconds, so the activity finishes.
		ago(a, "lastBackPressTime", 1000);
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// With runCounter at 4, the hint is the final wording. On the next launch no hint toast
		// appears, and the first press only prepares the exit.
		prefs(a).edit().putInt("runCounter", 4).commit();
		a = launch(); // later launches start with the panel closed
		a.onBackPressed();
		assertEquals(a.getString(R.string.backbutton_quit_message_last), ShadowToast.getTextOfLatestToast());
		a = launch();
		int toasts = ShadowToast.shownToastCount();
		a.onBackPressed();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void synchronizeHonoursWifiOnlyThenWithoutAccountToastsAndStartsLogin() throws Exception {
		MainActivity a = launch();
		// This drains the activity started by the login check, so null below proves synchronize
		// started nothing.
		shadowOf(a).getNextStartedActivity(); // the login check of the start
		prefs(a).edit().putBoolean("wi-fi", true).commit();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With wi-fi only on and wi-fi disconnected, synchronize stops at a toast and starts no
		// login.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		choose(a, R.id.synchronize);
		assertEquals(a.getString(R.string.conn_wifi_not_work), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Moving the last click 3.5 s back keeps the next tap from counting as a quick repeat.
		ago(a, "lastMenuClickTime", 3500);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-fi is up but no one is logged in, so synchronize toasts not_auto_sync and opens
		// LoginActivity.
		choose(a, R.id.synchronize);
		assertEquals(a.getString(R.string.not_auto_sync), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// quick repeated taps: the easter egg, read from eeggs.txt
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("random");
		f.setAccessible(true);
		// This Random always returns bound - 1, so the tap picks the last entry of the easter-egg
		// list. Moving the previous click only 1 s back makes the tap count as quick.
		f.set(a, new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		});
		ago(a, "lastMenuClickTime", 1000);
		choose(a, R.id.synchronize);
		assertEquals("Take a breath. Write a note instead.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void synchronizeLoggedInSyncsEveryBoundStoreAndToastsTheCount() throws Exception {
		// The account server's users live in a properties file under the cache directory; cloudOn
		// points the cloud at that directory.
		File users = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "account");
		users.mkdirs();
		java.nio.file.Files.write(new File(users, "passwords.properties").toPath(), "writer08=c0ffee08\n".getBytes());
		StoresTest.cloudOn(users);
		prefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("lastUser", "writer08")
				.putString("lastUserPasswd", "c0ffee08").commit();
		MainActivity a = launch(); // logs in with the kept credentials: auto sync
		// Auto sync is on only once the background login with the kept credentials has finished.
		waitFor(() -> NoteManager.getInstance().isAutoSync());
		// A Dropbox account is bound and placed in the store's dirty list before the sync runs.
		store().setDirtyNotes(new ArrayList<Object>(Arrays.asList(bindAccount("Dropbox", "Dropbox8", "t8"))));

		choose(a, R.id.synchronize);
		// The %d in the result message becomes a pattern for any count of 1 or more, so "%d notes"
		// matches "3 notes" but not "0 notes".
		String count = a.getString(R.string.message_syncresult).replace("%d", "[1-9]\\d*");
		waitFor(() -> ShadowToast.getTextOfLatestToast().matches(count));
		// Uploads finish after the toast, so the remote files are checked only once no transfer is
		// pending.
		waitFor(() -> pendingTransfers() == 0);
		assertTrue(StoresTest.dropbox("example/revisions/summary.json").exists());
		assertEquals(4, StoresTest.dropbox("example/notes").list().length);

		ago(a, "lastMenuClickTime", 3500);
		// A second sync with nothing new has to end in the plain success message.
		choose(a, R.id.synchronize);
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals(a.getString(R.string.message_sync_complete_success)));
	}
}
