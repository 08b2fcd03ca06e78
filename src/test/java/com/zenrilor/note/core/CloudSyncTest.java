/*
 * Robolectric tests of syncing a store through a Dropbox account that CoreHarness maps onto a
 * local folder. One app plays two devices: switchCopy closes the store "example", moves its folder
 * into the cache under one name and moves another saved copy into its place, so the same store
 * path switches between copies A and B. uploadedStore binds the account, assigns it to the store
 * and waits until the full store is on the cloud folder. Edits then add patch zips under
 * revisions. getSyncState starts a sync, and the tests wait on pendingTransfers for it to finish.
 */
package com.zenrilor.note.core;

import static com.zenrilor.TestApp.*;
import static org.junit.Assert.*;

import com.zenrilor.note.core.net.YNoteRequestManager;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A store synced with a Dropbox account (a local folder plays the cloud) through CloudSyncManager. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends CoreHarness {
	static final String WELCOME = NoteStoreTest.WELCOME;

	/** Binds the account, chooses it for the store and uploads the whole store. */
	NoteStore uploadedStore() throws Exception {
		NoteStore a = startMain();
		CloudProvider dropbox = bindDropbox("Dropbox7");
		a.setDirtyNotes(Arrays.asList(dropbox));
		YNoteRequestManager.getInstance(main).openStore(a.getStorePath(), null);
		// The first upload is done once summary.json is there, the notes folder holds the four
		// notes of the first start, and no transfer is pending.
		waitFor(() -> remote("example/revisions/summary.json").exists() && remote("example/notes").list().length == 4
				&& pendingTransfers() == 0);
		assertTrue(remote("example/revisions/2.zip").exists());
		return a;
	}

	void edit(NoteStore s, String html) {
		Note n = s.getNote(WELCOME);
		n.setIndexHtml(html);
		// A multi-byte title checks that the title survives the round trip as well as the body.
		n.setTitle("你好");
		// save returns true only when something was written, so this confirms the edit is a real
		// change.
		assertTrue(n.save(true));
	}

	/** Puts the copy kept in the cache folder under this name in place of the open store and opens it. */
	NoteStore switchCopy(String keepAs, String useCopy) throws Exception {
		// The store is closed before its folder is moved, so no open database points into the
		// moved folder.
		File folder = new File(NoteDatabase.dbDirectory, "example");
		NoteManager.getInstance().closeStore(NoteManager.getInstance().openStore("example"));
		FileUtils.moveDirectory(folder, new File(main.getCacheDir(), keepAs));
		FileUtils.moveDirectory(new File(main.getCacheDir(), useCopy), folder);
		NoteStore s = NoteManager.getInstance().openStore("example");
		s.prepareDirs();
		return s;
	}

	@Test
	public void syncPullsAPatchMadeOnAnotherCopy() throws Exception {
		uploadedStore();
		// a second device holds the same uploaded store and checks in a change
		FileUtils.copyDirectory(new File(NoteDatabase.dbDirectory, "example"), new File(main.getCacheDir(), "B"));
		NoteStore b = switchCopy("A", "B");
		edit(b, "<p>改了</p>");
		// A positive sync state after the edit means a sync started; its upload is the patch
		// 2.3.zip waited on below.
		assertTrue(b.getSyncState() > 0);
		waitFor(() -> remote("example/revisions/2.3.zip").exists() && pendingTransfers() == 0);

		NoteStore a = switchCopy("B", "A");
		// Copy A is still at store_ver "2" when reopened, so its sync has to pull the patch from
		// B.
		assertEquals("2", a.getSetting("store_ver"));
		assertTrue(a.getSyncState() > 0);
		waitFor(() -> pendingTransfers() == 0);
		assertEquals("<p>改了</p>", a.getNote(WELCOME).getHtml());
		assertEquals("你好", a.getNote(WELCOME).getTitle());

		// back on the second device, syncing again keeps its change
		b = switchCopy("A", "B");
		b.getSyncState();
		waitFor(() -> pendingTransfers() == 0);
		assertEquals("你好", b.getNote(WELCOME).getTitle());
		assertEquals("<p>改了</p>", b.getNote(WELCOME).getHtml());
		// With its own change already on the cloud and nothing new to take, the sync state is 0.
		assertEquals(0, b.getSyncState());
	}

	/** The categories and the edited note that every copy must keep. */
	static void assertWhole(NoteStore s) {
		// Children are loaded first so that child can find the categories by name.
		s.getRootCategory().loadChildren();
		for (String name : new String[] { "Work", "Personal", "Favorites" })
			assertNotNull(name, NoteStoreTest.child(s.getRootCategory(), name));
		assertEquals("<p>改了</p>", s.getNote(WELCOME).getHtml());
	}

	@Test
	public void aNewCopysFirstSyncTakesTheSnapshotWhenItsPatchesAreNotOnTheCloud() throws Exception {
		// Copy B is taken before uploadedStore, so it never saw the cloud and starts at store_ver
		// "1".
		startMain(); // another device's store as its first start leaves it, to be bound to the same cloud folder
		FileUtils.copyDirectory(new File(NoteDatabase.dbDirectory, "example"), new File(main.getCacheDir(), "B"));
		NoteStore a = uploadedStore();
		edit(a, "<p>改了</p>");
		assertTrue(a.getSyncState() > 0);
		waitFor(() -> remote("example/revisions/2.3.zip").exists() && pendingTransfers() == 0);
		NoteStore b = switchCopy("A", "B");
		assertEquals("1", b.getSetting("store_ver"));
		// B's history is not on the cloud, so this first sync takes the snapshot; B then reaches
		// store_ver "3", the same as A after its patch.
		b.getSyncState();
		waitFor(() -> pendingTransfers() == 0);
		assertWhole(b);
		assertEquals("3", b.getSetting("store_ver"));

		a = switchCopy("B", "A");
		a.getSyncState();
		waitFor(() -> pendingTransfers() == 0);
		assertWhole(a);
	}

	@Test
	public void syncNeedsAStorageAndARemoteCopy() throws Exception {
		NoteStore a = startMain();
		a.prepareDirs();
		// Without a bound storage both the sync state and a full download give -1.
		assertEquals(-1, a.getSyncState());
		assertEquals(-1, a.getSyncManager().downloadFull(null));
		CloudProvider dropbox = bindDropbox("Dropbox7");
		a.setDirtyNotes(Arrays.asList(dropbox));
		// an empty account holds no snapshot to take back
		assertEquals(-1, a.getSyncManager().startDownload(null));
		// The failed download leaves the four local notes in place.
		assertEquals(4, a.countNotes());
	}
}
