/*
 * Tests each item of the category tree's context menu on the example store that a first launch
 * creates. Every test launches cold through Gui, long-presses tree rows or the grid, and answers
 * the dialogs. Afterwards it checks both the tree on screen and the store reread from disk, so a
 * change shown only in memory fails. The @After hook forgets the app's singletons so the next test
 * starts cold again.
 */
package com.zenrilor.gui;

import static com.zenrilor.gui.Gui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import com.zenrilor.R;
import com.zenrilor.note.core.NoteStore;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The context menu of the category tree (the panel is open on the first launch). */
@RunWith(RobolectricTestRunner.class)
public class CategoryMenuTest {
	@After
	public void dropAppState() throws Exception {
		com.zenrilor.TestApp.forget();
	}

	@Test
	public void newChildIsNamedInTheDialogAndCancelDropsANewSibling() throws Exception {
		MainActivity a = launch();
		pick(row(a, "Work"), R.id.newChildNoteCategory);
		// The positive button of the naming dialog commits the child under the typed name.
		answer(R.id.tagLabelName, "Trips", DialogInterface.BUTTON_POSITIVE);
		pick(row(a, "Ideas"), R.id.newForwardNoteCategory);
		// newForwardNoteCategory inserts a sibling at once, and the negative button must take it
		// out again; with null text nothing is typed, so field 0 is never looked up.
		answer(0, null, DialogInterface.BUTTON_NEGATIVE);
		// The tree is shown flattened, so the new child Trips comes right after its parent Work.
		assertEquals(Arrays.asList("Notebook", "Work", "Trips", "Personal", "Ideas", "Favorites", "Trash"), tree(a));

		NoteStore s = reread("example");
		assertNotNull(category(category(s, "Work"), "Trips"));
		assertNull(category(s, a.getString(R.string.newTreeNodeDefaultName)));
	}

	@Test
	public void renameAndDeleteWithSubtreeWhileSpecialFoldersCannotBeDeleted() throws Exception {
		MainActivity a = launch();
		pick(row(a, "Work"), R.id.renameNoteCategory);
		answer(R.id.tagLabelName, "Office", DialogInterface.BUTTON_POSITIVE);
		pick(row(a, "Personal"), R.id.deleteNoteCategory);
		// Deleting Personal also removes its child Ideas, as the reread below confirms.
		assertEquals(Arrays.asList("Notebook", "Office", "Favorites", "Trash"), tree(a));

		for (String special : new String[] { "Notebook", "Favorites", "Trash" })
			assertFalse(special, ids(contextMenu(row(a, special))).contains(R.id.deleteNoteCategory));
		// Trash offers exactly empty and recover, in that order.
		assertEquals(Arrays.asList(R.id.emptyNoteCategory, R.id.recoveryNoteCategory), ids(contextMenu(row(a, "Trash"))));

		NoteStore s = reread("example");
		assertNotNull(category(s, "Office"));
		assertNull(category(s, "Work"));
		assertNull(category(s, "Personal"));
		assertNull(category(s, "Ideas"));
	}

	@Test
	public void restoreAndEmptyTrash() throws Exception {
		MainActivity a = launch();
		String root = store().getRootPath();
		tapCategory(a, "Work");
		String uid = grid(a).get(0).getUid();
		// The same note goes to the trash twice: round 0 recovers it, round 1 empties the trash.
		// Either way the trash ends up empty.
		for (int round = 0; round < 2; round++) {
			// The tap opens the note and back returns to the grid, so the grid's context menu can
			// delete it.
			tapNote(a, 0, -1);
			a.onBackPressed();
			pick(a.findViewById(R.id.note_grid), R.id.menuDelete);
			assertEquals(Arrays.asList(uid), uids(store(), "Trash"));
			// Home opens the panel, so the Trash row is laid out and can be found by row.
			choose(a, android.R.id.home);
			pick(row(a, "Trash"), round == 0 ? R.id.recoveryNoteCategory : R.id.emptyNoteCategory);
			assertTrue(uids(store(), "Trash").isEmpty());
		}
		NoteStore s = reread("example");
		assertFalse(uids(s, "Work").contains(uid));
		// Emptying the trash deletes the note's .ynf file from the store directory as well.
		assertFalse(new File(root, "notes/" + uid + ".ynf").exists());
	}

	@Test
	public void iconComesFromCustomIconsAndTheStoreNodeOpensStoreSettings() throws Exception {
		MainActivity a = launch();
		// This drains the activity started by the launch's login check, so the next started
		// activity read below is the settings screen.
		shadowOf(a).getNextStartedActivity();
		pick(row(a, "Work"), R.id.noteCategoryIcon);
		GridView icons = (GridView) popup().getContentView().findViewById(R.id.grid);
		icons.performItemClick(null, 1, 1);
		// The expected path assumes the popup lists the CustomIcons assets in the order
		// AssetManager.list returns them, so that position 1 is entry 1.
		String icon = "CustomIcons/" + a.getAssets().list("CustomIcons")[1];

		pick(row(a, "Notebook"), R.id.currentStore_settings);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteStorePreferences.class.getName(), settings.getComponent().getClassName());
		assertEquals(store().getStorePath(), settings.getStringExtra("storeFile"));

		assertEquals(icon, category(reread("example"), "Work").getIconPath());
	}
}
