/*
 * Brings the whole app up against local replacement servers and only reports what it sees, with no
 * assertions. The order matters. The cloud directories go into system properties, then the account
 * server starts and YNoteRequestManager is pointed at it, and the sybedor server starts and the
 * SDK is pointed at it. Only then is MainActivity built, so its start-up already talks to the
 * local servers. After a settling period it dumps title, menu, visible texts, grid notes, the
 * latest toast and the next started activity to standard output, then renders the decor view to a
 * bitmap.
 */
package com.zenrilor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.Window;
import com.android.internal.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sybedor.server.SybedorServer;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.core.NoteItem;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.server.AccountServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the replacement servers on 127.0.0.1, the settings pointed at them,
 * MainActivity under Robolectric; prints what the screen shows and writes target/screen.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// All server and cloud data live under target/run, and nothing here clears that directory,
		// so later runs see the accounts and files of earlier ones.
		File run = new File("target/run");
		System.setProperty("zenrilor.cloud.dropbox", new File(run, "dropbox").getAbsolutePath());
		System.setProperty("zenrilor.cloud.box", new File(run, "box").getAbsolutePath());
		// Port 0 makes the account server take a free port; getUrl then gives the address actually
		// bound.
		AccountServer account = new AccountServer(0, new File(run, "account"));
		account.start();
		YNoteRequestManager.serverUrl = account.getUrl();
		SybedorServer.start(new File(run, "sybedor"), 0).pointSdkHere();

		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twenty rounds of 100 ms sleep plus a main-looper idle, about 2 s in all, give the
		// activity's background work time to finish and its posted results time to run.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== Action bar: " + a.getTitle());
		// Robolectric shows no options panel, so a MenuBuilder is filled through onCreatePanelMenu
		// the way the framework would fill it.
		Menu menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; menu != null && i < menu.size(); i++)
			System.out.println("  menu: " + menu.getItem(i).getTitle());
		System.out.println("== Tree:");
		print(a.findViewById(R.id.mainview), "  ");
		System.out.println("== Grid:");
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.note_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			// A cell whose tag isn't a NoteItem prints its tag as is, so an untagged cell prints
			// "null".
			System.out.println("  note: " + (tag instanceof NoteItem ? ((NoteItem) tag).getTitle() : tag));
		}
		System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("== Next activity: " + (next == null ? "none" : next.getComponent().getClassName()));

		View root = a.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screen: target/screen.png");
	}

	private static void print(View v, String indent) {
		// Only shown, non-empty text views print, all at the same indent whatever their depth.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
