/*
 * Drives MainActivity under Robolectric to check the note actions: the long-press quick-action
 * popup, the panel and context menus, a drag that reorders the grid, and a fling on the open
 * inline editor. Each test launches the activity through the Gui helpers and acts on grid cells by
 * index. It then checks both the live grid and a store read back with reread, so a change must
 * reach the saved store and not only the views. The static helpers cell, quick, longPressPick and
 * fling are shared steps, and dropAppState runs after every test so the next launch starts from
 * fresh app state.
 */
package com.zenrilor.gui;

import static com.zenrilor.gui.Gui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.zenrilor.R;
import com.zenrilor.gui.widget.ColorIconAdapter;
import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.NoteTemplate;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The actions on a note (quick-action and context menus, drag, fling). */
@RunWith(RobolectricTestRunner.class)
public class NoteActionsTest {
	@After
	public void dropAppState() throws Exception {
		// Runs after each test. The tests read shared statics such as NoteGridController.instance,
		// which would otherwise still carry this test's grid and selection into the next launch().
		com.zenrilor.TestApp.forget();
	}

	/**
	 * A grid child is a note cell or, once a note is open, the inline editor that took its place.
	 * ViewGroup.getChildAt gives null for a position past the last child.
	 */
	static View cell(MainActivity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.note_grid)).getChildAt(i);
	}

	/** Long-presses the grid cell (the quick-action menu) and taps the action with this title. */
	static void quick(MainActivity a, int cell, int title) {
		// The long press goes straight to the controller's listener. The popup it opens must hold
		// one TextView per action, and these are matched by their shown text against the string
		// resource.
		NoteGridController.instance.onLongClick(cell(a, cell));
		ViewGroup track = (ViewGroup) popup().getContentView();
		for (int i = 0; i < track.getChildCount(); i++)
			if (((TextView) track.getChildAt(i)).getText().toString().equals(a.getString(title))) {
				track.getChildAt(i).performClick();
				idle();
				return;
			}
		// Reached only when no child's text matched, so a renamed or missing action fails the test
		// with its title instead of doing nothing.
		fail("no quick action " + a.getString(title));
	}

	@Test
	public void quickActionsEditFavoriteDeleteToTrashAndUnlinkInFavorites() throws Exception {
		MainActivity a = launch();
		// Drains the activity started by the launch itself, so the later getNextStartedActivity
		// calls see only what the note actions start.
		shadowOf(a).getNextStartedActivity();
		tapCategory(a, "Work");
		String work = grid(a).get(0).getUid();
		// As used across these tests, a target of -1 in tapNote is a plain tap. The asserts show
		// that it opens the note in place as a YHtmlEditorEx.
		tapNote(a, 0, -1);
		assertTrue(cell(a, 0) instanceof YHtmlEditorEx);
		// Clicking the note that is already open, through the swap listener, must keep the same
		// editor view and the same selection rather than close or reopen it.
		new EditorSwapItemClickListener(NoteGridController.instance).onItemClick(null, cell(a, 0), 0, 0); // the open note again
		assertTrue(cell(a, 0) instanceof YHtmlEditorEx);
		assertSame(cell(a, 0), NoteGridController.instance.selectedView);

		// The quick actions act on the selected (open) note: Edit, then Favorite, then Delete,
		// each checked by its side effect.
		quick(a, 0, R.string.edit);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(work, edit.getStringExtra("uid"));
		quick(a, 0, R.string.move_to_favorite);
		assertEquals(a.getString(R.string.btn_note_to_favorite), ShadowToast.getTextOfLatestToast());
		assertTrue(uids(store(), "Favorites").contains(work));
		// Work held only this note, so the grid is empty after Delete. The reread below shows that
		// the note went to Trash.
		quick(a, 0, R.string.delete);
		assertTrue(grid(a).isEmpty());

		tapCategory(a, "Favorites");
		// In Favorites the welcome note is located by its uid from Notebook. Deleting it there
		// only unlinks it from Favorites and keeps it in Notebook, unlike the delete in Work.
		String welcome = uids(store(), "Notebook").get(0);
		int i = uids(store(), "Favorites").indexOf(welcome);
		tapNote(a, i, -1);
		quick(a, i, R.string.delete);

		// The outcome is checked against the NoteStore for "example" obtained from reread, not
		// against the views.
		NoteStore s = reread("example");
		assertFalse(uids(s, "Work").contains(work));
		// Trash holds exactly the Work note, so the unlink from Favorites added nothing there.
		assertEquals(Arrays.asList(work), uids(s, "Trash"));
		assertFalse(uids(s, "Favorites").contains(welcome));
		assertTrue(uids(s, "Notebook").contains(welcome));
	}

	@Test
	public void styleAndBackgroundAreSavedShareSendsTheTextAndADragReorderIsKept() throws Exception {
		MainActivity a = launch();
		tapCategory(a, "Work");
		a.onBackPressed(); // closes the panel: the note menus
		String old = grid(a).get(0).getUid();
		// A template's id chosen as a menu item adds a note from that template at the front of
		// Work, which is why grid index 0 is now the added note.
		choose(a, NoteTemplate.loadTemplates().get(0).id);
		Note added = grid(a).get(0);
		View gridView = a.findViewById(R.id.note_grid);

		pick(gridView, R.id.menuStyle);
		GridView colors = (GridView) popup().getContentView().findViewById(R.id.gridView);
		// Colour position 2 is picked, and the popup must close on the pick. The reread below
		// expects background-color with ColorIconAdapter.getEmoticonName(2) saved on the added
		// note.
		colors.performItemClick(null, 2, 2);
		assertFalse(popup().isShowing());

		// Share wraps an ACTION_SEND intent in a chooser. The non-empty check keeps the text
		// equality from passing on two empty strings.
		pick(gridView, R.id.menuShare);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(added.getContent(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(added.getContent().isEmpty());

		// Before the drag, the store order in Work is [added, old].
		assertEquals(Arrays.asList(added.getUid(), old), uids(store(), "Work"));
		tapNote(a, 1, 0); // drag the old note in front of the new one
		assertEquals(Arrays.asList(old, added.getUid()), Arrays.asList(grid(a).get(0).getUid(), grid(a).get(1).getUid()));

		// The old note, now first, is opened and takes the first background image.
		tapNote(a, 0, -1);
		pick(gridView, R.id.menuBackground);
		((GridView) popup().getContentView().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		// The saved style names the first file under assets background/thumbnail, behind the
		// zenrilor_backgroundpath prefix.
		String image = a.getAssets().list("background/thumbnail")[0];

		// Read back: the drag order was saved, with a background image on the old note and a
		// colour on the new one.
		NoteStore s = reread("example");
		assertEquals(Arrays.asList(old, added.getUid()), uids(s, "Work"));
		assertEquals("background-image:url(zenrilor_backgroundpath/" + image + ");",
				s.getNote(old).getProperty("ynote_preview_style"));
		assertEquals("background-color:" + ColorIconAdapter.getEmoticonName(2),
				s.getNote(added.getUid()).getProperty("ynote_preview_style"));
	}

	/** Long-presses a grid cell without moving it and picks the item of the menu that opens. */
	static void longPressPick(MainActivity a, int cell, int id) {
		// Dragging from a cell to that same cell is a press without a move. It opens the context
		// menu as an AlertDialog, and the item is picked from the latest dialog.
		tapNote(a, cell, cell);
		pick(ShadowAlertDialog.getLatestAlertDialog(), id);
	}

	@Test
	public void theMenusActOnTheNoteShownAndLongPressed() throws Exception {
		MainActivity a = launch();
		shadowOf(a).getNextStartedActivity();
		tapCategory(a, "Work");
		String work = grid(a).get(0).getUid();
		tapNote(a, 0, -1);
		tapCategory(a, "Trash"); // no notes: none of Work's stays selected
		a.onBackPressed();
		// With no note selected, Edit starts nothing and Delete only shows the no_note_selected
		// toast.
		choose(a, R.id.menuEdit);
		assertNull(shadowOf(a).getNextStartedActivity());
		choose(a, R.id.menuDelete);
		assertEquals(a.getString(R.string.no_note_selected), ShadowToast.getTextOfLatestToast());

		choose(a, android.R.id.home);
		tapCategory(a, "Work");
		a.onBackPressed();
		choose(a, NoteTemplate.loadTemplates().get(0).id); // a new note, open in the inline editor
		Note open = grid(a).get(0);
		// The open note's style is kept here to show below that styling the other note leaves it
		// alone.
		String style = open.getProperty("ynote_preview_style");
		// Cell 1 is the Work note, not the open one at cell 0, so the menu must act on the
		// long-pressed note.
		longPressPick(a, 1, R.id.menuStyle); // the other note
		((GridView) popup().getContentView().findViewById(R.id.gridView)).performItemClick(null, 2, 2);
		longPressPick(a, 1, R.id.menuDelete);
		// After the long-pressed note is deleted, only the open note remains in the grid.
		assertEquals(Arrays.asList(open), grid(a));

		NoteStore s = reread("example");
		assertEquals(Arrays.asList(work), uids(s, "Trash"));
		assertEquals("background-color:" + ColorIconAdapter.getEmoticonName(2), s.getNote(work).getProperty("ynote_preview_style"));
		assertEquals(style, s.getNote(open.getUid()).getProperty("ynote_preview_style"));
	}

	/**
	 * A quick swipe over the open inline editor: down, two moves and up, 10 ms apart. The events go to
	 * the editor's own touch pipeline (its touch listener), since a WebView under Robolectric never
	 * gets bounds for the grid to hit-test.
	 */
	static void fling(View editor) {
		// All events share the down time t. Event i comes at t + 10i ms with x = 20 + 60i, so x
		// runs 20, 80, 140, 200 at y 20: 180 px in 30 ms, which the test below expects to count as
		// a fling.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, 20 + 60 * i, 20, 0);
			editor.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	@Test
	public void aFlingOnTheOpenNoteOpensTheFullEditor() throws Exception {
		MainActivity a = launch();
		shadowOf(a).getNextStartedActivity();
		tapCategory(a, "Work");
		a.onBackPressed();
		String work = grid(a).get(0).getUid();
		tapNote(a, 0, -1);
		// Cell 0 is the inline editor opened by the tap above, and the fling is sent to it.
		fling(cell(a, 0));
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertNotNull("the fling opened nothing", edit);
		assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(work, edit.getStringExtra("uid"));
		assertTrue(cell(a, 0) instanceof YHtmlEditorEx); // not taken as a tap or a drag
		assertEquals(work, grid(a).get(0).getUid());
	}
}
