/*
 * Tests the full note editor activity and the inline editor in the main grid for the note UID of
 * the store opened at startup. openEditor starts NoteEditActivity for UID, arms answer for the
 * page's first read, and reports the page as loaded. Later steps click menu items or toolbar
 * views, then read either the last javascript: URL the WebView got or the saved .ynf zip on disk.
 * answer's thread waits until the editor clears the Content holder, so it must be armed before the
 * action that reads the page.
 */
package com.zenrilor.gui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrilor.R;
import com.zenrilor.gui.MainActivity;
import com.zenrilor.gui.NoteEditActivity;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.zeroturnaround.zip.ZipUtil;

/** Jobs 9 (full editor) and 10 (inline editor in the grid). Robolectric's WebView runs no JavaScript, so
 * the page's answers reach the editor through its "Content" bridge object, as the page's script would. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * The note every test opens. It must exist in the store opened at startup.
	 */
	static final String UID = "8a3e6b70-2c4d-4f1e-b7a2-0d9c5e1f4a01";
	/**
	 * A minimal page with an editable body, whose text matches the saved note, so answering with
	 * it counts as unchanged.
	 */
	static final String PAGE = "<head></head><body contenteditable=\"true\">Hello</body>";
	MainActivity main;
	NoteStore store;
	ActivityController<NoteEditActivity> editor;
	WebView web;
	YHtmlEditor ed;

	@Before
	public void startApp() throws Exception {
		com.zenrilor.TestApp.forget(); // singletons must not carry a store of an earlier test
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		store = NoteManager.getInstance().getCurrentStore();
	}

	/** Opens the full editor as the grid's fling does, and lets the page finish loading. */
	void openEditor() throws Exception {
		// The uid extra names the note to edit.
		editor = Robolectric.buildActivity(NoteEditActivity.class, new Intent().putExtra("uid", UID)).setup();
		// The editor view is the first child of the activity's content frame.
		ed = (YHtmlEditor) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
		web = ed.findViewById(R.id.webview);
		// Armed before the page is reported finished, so the read that follows finds the html
		// waiting.
		answer(web, PAGE);
		// The client is called by hand with the base URL the editor used, since no page load ever
		// completes on its own.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
	}

	/** The page's side of the bridge: once the editor asks (clears the holder), hand it html. */
	static void answer(WebView view, final String html) {
		// The holder the editor registered as "Content". A null content field means the editor has
		// asked and waits for an answer.
		final HtmlContentHolder h = (HtmlContentHolder) shadowOf(view).getJavascriptInterface("Content");
		new Thread(() -> {
			// Polls every 1 ms for at most 3 s, and after that hands the html over anyway.
			long end = System.currentTimeMillis() + 3000;
			while (h.content != null && System.currentTimeMillis() < end)
				sleep(1);
			h.htmlContent(html);
		}).start();
		// A short pause that gives the new thread a start before the caller goes on.
		sleep(5);
	}

	static void sleep(long ms) {
		// An interrupt only ends the wait early.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Each note is saved as notes/<uid>.ynf under the store root: a zip whose index.htm entry
	 * holds the html.
	 */
	File ynf(String uid) {
		return new File(store.getRootPath() + "/notes/" + uid + ".ynf");
	}

	String savedHtml(String uid) throws Exception {
		return new String(ZipUtil.unpackEntry(ynf(uid), "index.htm"), "UTF-8");
	}

	String lastJs() {
		// Commands reach the page as javascript: URLs, so the last loaded URL is the last command
		// sent.
		return shadowOf(web).getLastLoadedUrl();
	}

	void menu(int id) {
		// clickMenuItem hands the id to the activity's option item handling, and the idle then
		// runs whatever work that posted.
		shadowOf(editor.get()).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	GridView popupGrid() {
		// The editor's picker popups hold their items in the gridView1 grid.
		return popup().getContentView().findViewById(R.id.gridView1);
	}

	@Test
	public void fullEditorLoadsTheNoteAndSavesOnlyAChange() throws Exception {
		String original = savedHtml(UID);
		openEditor();
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals("note://editor.example/notes/" + UID, load.baseUrl);
		assertEquals(original, load.data);

		byte[] before = Files.readAllBytes(ynf(UID).toPath());
		answer(web, PAGE); // unchanged page: Save writes nothing
		// Saving the unchanged page leaves the file's bytes identical, because the note is not
		// rewritten.
		menu(100);
		assertArrayEquals(before, Files.readAllBytes(ynf(UID).toPath()));

		answer(web, "<head></head><body contenteditable=\"true\">Edited <b>text</b></body>");
		editor.pause(); // leaving the editor saves the change
		// The saved html is wrapped in html tags and loses the contenteditable attribute. The
		// note's content is its text without tags.
		assertEquals("<html><head></head><body>Edited <b>text</b></body></html>", savedHtml(UID));
		assertEquals("Edited text", store.getNote(UID).getContent().trim());
	}

	@Test
	public void formattingCommandsReachThePageAsJavaScript() throws Exception {
		openEditor();
		ed.findViewById(R.id.toolbar4).performClick(); // Style popup: second row is italic
		((ViewGroup) popup().getContentView()).getChildAt(1).performClick();
		assertEquals("javascript:document.execCommand('italic', false, null);", lastJs());
		// Each pair maps a menu id to the execCommand arguments it must send. The id goes into the
		// failure message so the failing case is named.
		Object[][] cases = { { 400, "'bold', false, null" }, { 403, "'strikeThrough', false, null" },
				{ 302, "'fontSize', false,'3'" }, { 600, "'insertOrderedList', false, null" },
				{ 701, "'justifyCenter', false, null" }, { 702, "'justifyRight', false, null" },
				{ 201, "'insertHorizontalRule', false, null" } };
		for (Object[] c : cases) {
			menu((Integer) c[0]);
			assertEquals("id " + c[0], "javascript:document.execCommand(" + c[1] + ");", lastJs());
		}
		ed.findViewById(R.id.toolbar10).performClick();
		assertEquals("javascript:document.execCommand('insertUnorderedList', false, null);", lastJs());
		ed.findViewById(R.id.toolbar5).performClick(); // text colour picker, OK
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The colour is not fixed here, only its #rrggbb form.
		assertTrue(lastJs(), lastJs().matches("javascript:document.execCommand\\('foreColor', false, '#[0-9a-fA-F]{6}'\\);"));
	}

	@Test
	public void insertLinkRuleSymbolAndCharacter() throws Exception {
		openEditor();
		menu(204); // link dialog, empty: a hint and nothing inserted
		String before = lastJs();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_hint11), ShadowToast.getTextOfLatestToast());
		// No command was sent for the empty link.
		assertEquals(before, lastJs());
		menu(204);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.eTxtLinkDesc)).setText("it's here");
		((EditText) d.findViewById(R.id.eTxtLinkUrl)).setText("http://a.example/");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The apostrophe in the description is escaped as \' inside the single-quoted JS string.
		assertEquals("javascript:document.execCommand('insertHTML', false, '<a href=\"http://a.example/\">it\\'s here</a>');", lastJs());

		menu(203); // picture by URL: one without a scheme is refused with a hint
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText url = d.findViewById(R.id.eTxtImgUrl);
		url.setText("pic.png");
		d.findViewById(R.id.linkPreviewTxt).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s_hint12), ShadowToast.getTextOfLatestToast());
		url.setText("http://a.example/p.png");
		d.findViewById(R.id.linkPreviewTxt).performClick();
		assertEquals("javascript:document.execCommand('insertImage', false, 'http://a.example/p.png');", lastJs());
		// The dialog closes once an accepted URL is inserted.
		assertTrue(!d.isShowing());

		menu(202); // text-symbol grid
		// Grid positions follow the adapter, so item 0 inserts the adapter's item text 0.
		EmoticonTextAdapter symbols = (EmoticonTextAdapter) popupGrid().getAdapter();
		assertTrue(symbols.getCount() > 0);
		popupGrid().performItemClick(null, 0, 0);
		assertEquals("javascript:document.execCommand('insertHTML', false, '" + symbols.getItemText(0) + "');", lastJs());
		menu(200); // character grid
		CharacterImageAdapter chars = (CharacterImageAdapter) popupGrid().getAdapter();
		popupGrid().performItemClick(null, 1, 1);
		assertEquals("javascript:document.execCommand('insertHTML', false, '" + chars.getLine(1) + "');", lastJs());
		menu(205); // GIF emoticons
		popupGrid().performItemClick(null, 0, 0);
		assertTrue(lastJs(), lastJs().startsWith("javascript:document.execCommand('insertImage', false, 'note://zenrilor.com/emoticon/"));
	}

	@Test
	public void attachmentIsAddedListedAndOpened() throws Exception {
		openEditor();
		menu(206); // no attachment yet: the file chooser opens
		Intent chooser = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		ed.addAttachment("content://media.example/1"); // no provider answers: nothing attached
		assertEquals(0, store.getAttachments(UID).size());
		File doc = new File(editor.get().getCacheDir(), "plan.txt");
		Files.write(doc.toPath(), "plan".getBytes());
		// The chooser result carries a file URI. Its bytes are copied to attachments/plan.txt in
		// the store and linked to the note.
		shadowOf(editor.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		assertEquals("plan", new String(Files.readAllBytes(new File(store.getRootPath() + "/attachments/plan.txt").toPath())));
		assertEquals(1, store.getAttachments(UID).size());

		menu(206); // now listed; a tap opens it in a viewer
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.attach_file_selector_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("plan.txt", list.getAdapter().getItem(0));
		// The item view is built from the adapter, since the list has no laid-out children.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent view = shadowOf(editor.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("/plan.txt"));
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void pageResourcesComeFromTheNoteAndStayInsideAttachments() throws Exception {
		openEditor();
		File attachments = new File(store.getRootPath() + "/attachments");
		attachments.mkdirs();
		Files.write(new File(attachments, "a.txt").toPath(), "A".getBytes());
		NoteWebViewClient client = (NoteWebViewClient) shadowOf(web).getWebViewClient();
		// Note URLs resolve to the saved index.htm and to files under attachments.
		assertEquals(savedHtml(UID), read(client.shouldInterceptRequest(web, "note://editor.example/notes/" + UID + "/index.htm")));
		assertEquals("A", read(client.shouldInterceptRequest(web, "note://editor.example/attachments/a.txt")));
		// A path climbing out of attachments with .. gets no response rather than the store's
		// index.
		assertEquals(null, client.shouldInterceptRequest(web, "note://editor.example/attachments/../index.yns"));
		// Emoticon URLs on the app host are served with the image/gif type.
		assertEquals("image/gif", client.shouldInterceptRequest(web, "note://zenrilor.com/emoticon/circle.gif").getMimeType());
	}

	static String read(WebResourceResponse r) throws Exception {
		// Reads the whole response stream as UTF-8, and fails on a null response.
		return new String(r.getData().readAllBytes(), "UTF-8");
	}

	@Test
	public void backgroundColourIsKeptWithUnchangedText() throws Exception {
		openEditor();
		byte[] before = Files.readAllBytes(ynf(UID).toPath());
		menu(104);
		// The colour grid's adapter supplies the colour name that the saved style must carry.
		ColorIconAdapter colours = (ColorIconAdapter) popupGrid().getAdapter();
		// Armed before the pick, because choosing a colour reads the page. The page is unchanged,
		// so only the style changes and the note file is left as it was.
		answer(web, PAGE);
		popupGrid().performItemClick(null, 3, 3);
		String style = "background-color:" + colours.getEmoticonName(3);
		assertEquals(style, store.getNote(UID).getProperty("ynote_preview_style"));
		assertArrayEquals(before, Files.readAllBytes(ynf(UID).toPath()));
		NoteManager.getInstance().closeStore(store); // read back from the store's database
		NoteStore reopened = NoteManager.getInstance().openStore(store.getRootPath());
		assertEquals(style, reopened.getNote(UID).getProperty("ynote_preview_style"));
	}

	@Test
	public void shareSendsTheTextAndCloseFinishes() throws Exception {
		openEditor();
		// Armed first because Share reads the page, then sends its text without tags.
		answer(web, "<head></head><body>Share <b>me</b></body>");
		menu(105);
		Intent chooser = shadowOf(editor.get()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Share me", send.getStringExtra(Intent.EXTRA_TEXT));
		// This item finishes the activity.
		menu(106);
		assertTrue(editor.get().isFinishing());
	}

	@Test
	public void inlineEditorInTheGridLoadsAndSaves() throws Exception {
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.note_grid);
		int index = 0;
		// The cell is found by the Note in each child's tag, since the grid position of UID is not
		// fixed.
		while (!UID.equals(((Note) grid.getChildAt(index).getTag()).getUid()))
			index++;
		tap(grid, grid.getChildAt(index));
		YHtmlEditorEx inline = (YHtmlEditorEx) grid.getChildAt(index);
		// The web field is pointed at the inline editor, itself a WebView, so the helpers that
		// read web see it.
		web = inline;
		assertEquals(savedHtml(UID), shadowOf(inline).getLastLoadDataWithBaseURL().data);
		answer(inline, "<head></head><body contenteditable=\"true\">Inline edit</body>");
		tap(grid, null); // a tap on the grid outside the notes closes the editor and saves
		assertEquals("<html><head></head><body>Inline edit</body></html>", savedHtml(UID));

		tap(grid, grid.getChildAt(index)); // Save in the grid's menu does the same
		answer((WebView) grid.getChildAt(index), "<head></head><body contenteditable=\"true\">Menu save</body>");
		main.onBackPressed(); // closes the panel: the note menus
		// The grid's saveNote context item saves the open inline note in the same way as the
		// outside tap.
		main.onContextItemSelected(new RoboMenuItem(R.id.saveNote));
		assertEquals("<html><head></head><body>Menu save</body></html>", savedHtml(UID));
	}

	static void tap(ViewGroup grid, View child) {
		// A child is hit 5 px inside its top-left corner. With null, the tap lands on the grid's
		// bottom-right pixel, outside any note.
		float x = child == null ? grid.getWidth() - 1 : child.getLeft() + 5, y = child == null ? grid.getHeight() - 1 : child.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 10 ms apart make a tap, with no movement that could start
		// a drag.
		grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
