/*
 * Static helpers that every test shares. waitFor and openDialog drive the Robolectric main looper.
 * forget and set reach private static fields by reflection to simulate a cold start. bindAccount,
 * pendingTransfers and heldOpen go through the app's singletons, or through Linux /proc, to set up
 * or inspect state the UI doesn't show.
 */
package com.zenrilor;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;

import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** What the tests share: waiting on the app, a cold start's forgetting, bound accounts, pending transfers, open files. */
public final class TestApp {
	/** Runs the main looper until the condition holds (at most 10 s); a condition that throws is not met yet. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// There are 200 rounds with a 50 ms sleep, so about 10 s. Each round idles the main looper
		// before testing, so callbacks posted by worker threads can make the condition true.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			try {
				if (condition.call())
					return;
			} catch (Exception notYet) {
			}
			Thread.sleep(50);
		}
		// The last check runs outside the try. An exception now propagates, and false fails with
		// "timed out".
		assertTrue("timed out", condition.call());
	}

	/** Drops the process-wide state (singletons and statics) that the app keeps; files and preferences stay. */
	public static void forget() throws Exception {
		set(MainActivity.class, "storeRootPath", null);
		set(MainActivity.class, "instance", null);
		set(NoteManager.class, "instance", null);
		set(CloudStorageManager.class, "instance", null);
	}

	/**
	 * Writes a static field whatever its access. With a null target the field must be static; an
	 * instance field makes Field.set throw NullPointerException.
	 */
	public static void set(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** An account as a finished sign-in leaves it: tokens kept, bound to the manager. */
	public static CloudProvider bindAccount(String type, String name, String token) {
		CloudStorageManager accounts = CloudStorageManager.getInstance();
		CloudProvider p = accounts.createStorage(type);
		p.setDisplayName(name);
		p.setUserToken(token);
		p.setUserSecret(token);
		p.setUserRefreshToken(token);
		accounts.bindStorage(p);
		// The provider is fetched back by display name after binding, so the caller gets the
		// object the manager holds.
		return accounts.getCloudStorage(name);
	}

	/** Opens a dialog preference of the screen as a tap on it does. */
	public static AlertDialog openDialog(PreferenceActivity screen, String key) throws Exception {
		DialogPreference p = (DialogPreference) screen.findPreference(key);
		// DialogPreference.onClick isn't public, so it is invoked reflectively. The idle that
		// follows lets the dialog come up before getDialog is read.
		Method click = DialogPreference.class.getDeclaredMethod("onClick");
		click.setAccessible(true);
		click.invoke(p);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) p.getDialog();
	}

	public static int pendingTransfers() {
		int n = 0;
		// The count runs over a copy of the store list, so changes to that list during counting
		// don't affect the loop.
		for (Object s : new ArrayList<Object>(NoteManager.getInstance().getStores()))
			n += ((NoteStore) s).getSyncManager().getPendingTaskCount();
		return n;
	}

	/** Whether this process still has the file open (Linux: a link in /proc/self/fd). */
	public static boolean heldOpen(File f) throws Exception {
		// Each entry under /proc/self/fd is a symbolic link to an open file, compared against the
		// canonical path of f.
		for (File fd : new File("/proc/self/fd").listFiles())
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().equals(f.getCanonicalPath()))
					return true;
			} catch (Exception e) { }
		return false;
	}
}
