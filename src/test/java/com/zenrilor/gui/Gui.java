/*
 * Drives MainActivity the way a user would, for the gui tests, and reads back what the screen and
 * the store hold. launch simulates a cold start and keeps the controller so tests can run the rest
 * of the lifecycle. Finders such as row and grid first lay a view out at its current bounds, so
 * adapter children exist. The action helpers (tap, touch, choose, pick, answer) each end by idling
 * the main looper, so posted work has run before the next assertion.
 */
package com.zenrilor.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.android.internal.view.menu.MenuBuilder;
import com.zenrilor.R;
import com.zenrilor.TestApp;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteCategory;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on the main screen, for the gui tests. */
final class Gui {
	/**
	 * Holds the controller of the most recent launch; tests call pause, stop and destroy on it to
	 * end that activity.
	 */
	static ActivityController<MainActivity> controller;

	/** A cold start: the app's process-wide state is dropped, files and preferences stay. */
	static MainActivity launch(Intent intent) throws Exception {
		TestApp.forget();
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity a = controller.get();
		// the first resume checks the login on a thread of its own
		for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		// One more idle runs whatever was posted after the started activity appeared.
		idle();
		return a;
	}

	static MainActivity launch() throws Exception {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void later(long ms) {
		// Unlike idle, this advances the looper's clock, so messages delayed by up to ms also run;
		// tapNote needs this for the long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static NoteStore store() {
		return NoteManager.getInstance().getCurrentStore();
	}

	/** The store as a later launch reads it from disk. */
	static NoteStore reread(String name) throws Exception {
		// Only NoteManager is reset, so getInstance builds a new one that opens the store from its
		// files rather than from memory.
		TestApp.set(NoteManager.class, "instance", null);
		return NoteManager.getInstance().openStore(name);
	}

	static NoteCategory category(NoteStore s, String name) {
		return category(s.getRootCategory(), name);
	}

	static NoteCategory category(NoteCategory c, String name) {
		if (c.getName().equals(name))
			return c;
		// Depth-first, in child order; loadChildren loads the children and returns how many there
		// are, and the first name that matches wins.
		for (int i = 0, n = c.loadChildren(); i < n; i++) {
			NoteCategory r = category(c.getChild(i), name);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Moves a recorded System.currentTimeMillis() stamp of the activity ms into the past. */
	static void ago(Object o, String field, long ms) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		// The field must be a long. Subtracting, e.g. 3500, makes the activity's next check see
		// the last event as 3.5 s older.
		f.setLong(o, f.getLong(o) - ms);
	}

	static List<String> uids(NoteStore s, String category) {
		List<String> r = new ArrayList<String>();
		for (Object n : s.listNotes(category(s, category)))
			r.add(((Note) n).getUid());
		return r;
	}

	/** The note shown by each grid cell. */
	static List<Note> grid(MainActivity a) {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.note_grid);
		List<Note> r = new ArrayList<Note>();
		for (int i = 0; i < g.getChildCount(); i++)
			r.add((Note) g.getChildAt(i).getTag());
		return r;
	}

	static List<String> tree(MainActivity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.mainview)).getAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			r.add(((NoteCategory) ad.getItem(i)).getName());
		return r;
	}

	static android.widget.PopupWindow popup() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void layout(View v) {
		// This measures and lays the view out at its current size, so a ListView or grid creates
		// its child views from the adapter before they are read.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** The tree row of a category, as it is on screen. */
	static View row(MainActivity a, String name) {
		ListView tree = (ListView) a.findViewById(R.id.mainview);
		layout(tree);
		for (int i = 0; i < tree.getChildCount(); i++)
			if (((NoteCategory) tree.getChildAt(i).getTag()).getName().equals(name))
				return tree.getChildAt(i);
		fail("no row " + name + " in " + tree(a));
		return null;
	}

	static void tapCategory(MainActivity a, String name) {
		View row = row(a, name);
		ListView tree = (ListView) row.getParent();
		// The click position comes from the row view itself; the item id isn't used here, so 0 is
		// passed.
		tree.performItemClick(row, tree.getPositionForView(row), 0);
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap on a grid cell; with drop >= 0 a long press that drags the cell onto cell drop. */
	static void tapNote(MainActivity a, int index, int drop) {
		ViewGroup g = (ViewGroup) a.findViewById(R.id.note_grid);
		layout(g);
		View c = g.getChildAt(index);
		// Events go to the grid, 20 px inside the cell's top-left corner, in grid coordinates.
		touch(g, MotionEvent.ACTION_DOWN, c.getLeft() + 20, c.getTop() + 20);
		if (drop >= 0) {
			// Advancing 1000 ms lets the long-press timeout fire before the move, so the gesture
			// becomes a drag rather than a tap.
			later(1000);
			View d = g.getChildAt(drop);
			touch(g, MotionEvent.ACTION_MOVE, d.getLeft() + 20, d.getTop() + 20);
			c = d;
		}
		// The up event goes to the drop cell when dragging, otherwise to the tapped cell.
		touch(g, MotionEvent.ACTION_UP, c.getLeft() + 20, c.getTop() + 20);
		idle();
	}

	static MenuItem option(MainActivity a, int id) {
		Menu m = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		// Preparing after creating applies the activity's current hiding or disabling of items, so
		// a missing item fails just as the screen would.
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		MenuItem item = m.findItem(id);
		assertNotNull("no menu item " + id, item);
		return item;
	}

	/** Picks an options-menu item (android.R.id.home is the action bar's home button). */
	static void choose(MainActivity a, int id) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				id == android.R.id.home ? new RoboMenuItem(id) : option(a, id));
		idle();
	}

	/** Long-presses the view (a tree row or the grid) and returns the context menu's dialog. */
	static AlertDialog contextMenu(View v) {
		if (v.getParent() instanceof ListView)
			((ListView) v.getParent()).showContextMenuForChild(v);
		else
			v.showContextMenu();
		idle();
		// The context menu is expected to appear as the latest AlertDialog, whose list adapter
		// holds MenuItems for ids to read.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<Integer> ids(AlertDialog d) {
		List<Integer> r = new ArrayList<Integer>();
		ListAdapter ad = d.getListView().getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			r.add(((MenuItem) ad.getItem(i)).getItemId());
		return r;
	}

	static void pick(View v, int id) {
		pick(contextMenu(v), id);
	}

	/** Picks the item of an open context menu. */
	static void pick(AlertDialog d, int id) {
		// The item is found by id, not position, so items hidden for a category change the index
		// but not the lookup; a missing id fails.
		int i = ids(d).indexOf(id);
		if (i < 0)
			fail("no context item " + id);
		shadowOf(d).clickOnItem(i);
		idle();
	}

	/** Types into the latest dialog's text field and presses its button. */
	static void answer(int field, String text, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			((android.widget.EditText) d.findViewById(field)).setText(text);
		d.getButton(button).performClick();
		idle();
	}
}
