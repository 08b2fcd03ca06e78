/*
 * A rich-text note editor view built on a WebView whose page is edited through JavaScript
 * document.execCommand calls. The constructor inflates the panel layout, and initViews configures
 * the WebView, exposes a content holder to page scripts as "Content", and builds ActionItem
 * entries keyed by group base plus array index. Toolbar taps (onClick) open ActionPopup menus
 * filled from those entries, and onItemClick turns the chosen group and position into an editing
 * command, a picker popup or a dialog. Note HTML enters through setNote and leaves through
 * getHtmlContent, which saveNote and sharing both rely on. Attachments are copied into the
 * notebook's attachments folder and can be listed, opened or inserted as images.
 */
package com.zenrilor.gui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.zenrilor.R;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteSummary;
import com.zenrilor.note.util.Utils;

import quickaction.popup.menu.ActionItem;
import quickaction.popup.menu.ActionItemClickListener;
import quickaction.popup.menu.ActionPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The view serves as its own listener for both the toolbar buttons and the popup menu items, so
 * both click paths end in this class.
 */
public class YHtmlEditor extends LinearLayout implements ActionItemClickListener, View.OnClickListener {
	/**
	 * Group bases for menu item ids: each item's id is its base plus its index in the matching
	 * string array, so the third style item gets 402. onItemClick tests groups from the highest
	 * base down with >=, so the bases must stay ascending and 100 apart, and no array may hold
	 * more than 100 entries.
	 */
	private final int editGroupId = 100;
	private final int insertGroupId = 200;
	private final int fontSizeGroupId = 300;
	private final int styleGroupId = 400;
	private final int attachGroupId = 500;
	private final int listGroupId = 600;
	private final int alignGroupId = 700;
	
	/**
	 * Host activity, used for inflating layouts, building dialogs, reading preferences and
	 * starting other activities.
	 */
	Activity activity = null;
	/**
	 * After initViews both fields refer to the same WebView from the layout.
	 */
	WebView myWebView = null, webView = null;
	/**
	 * Registered as the page's "Content" object; getHtmlContent clears its content field and then
	 * polls it.
	 */
	private HtmlContentHolder gotContent = null;
	private LinearLayout panel = null;
	Note note = null;
	/**
	 * Compared with the MD5 hash of the current HTML in saveNote; the note is written only when
	 * the two differ.
	 */
	String readyToSave = "";
	/**
	 * Counts Save taps for the hint toast, persisted under "saveMenuCounter" and no longer
	 * increased once it reaches 3.
	 */
	private int saveMenuCounter = 0;
	/**
	 * Maps an item id to its drawable; ids with no entry get the emoticon_happy icon when items
	 * are built.
	 */
	private HashMap iconResources = new HashMap();
	/**
	 * Maps each item id to its ActionItem, including the font size items; every toolbar popup menu
	 * is filled from here.
	 */
	private HashMap addedList = new HashMap();
	/**
	 * Items that carry an icon, in the order they were built; font size items are not included.
	 */
	private List<ActionItem> items = new ArrayList<ActionItem>();
	/**
	 * Popups are built on first use and kept, so each later show reuses the same window and grid.
	 */
	PopupWindow smileyPopup = null;
	PopupWindow backgroundPopup = null;
	PopupWindow symbolPopup = null;
	PopupWindow imagePopup = null;
	PopupWindow colorPopup = null;
	private View.OnTouchListener colorListener = null;

	/**
	 * Grid adapters, each created together with its popup and living as long as it does.
	 */
	ColorIconAdapter smileyAdapter;
	EmoticonGridAdapter backgroundAdapter;
	EmoticonTextAdapter symbolAdapter;
	CharacterImageAdapter imageAdapter;
	GifEmoticonAdapter colorAdapter;
	
	/**
	 * Inflating action_panel into this view must happen before initViews, which looks up the
	 * WebView, the panel and the toolbar buttons by id inside that layout.
	 */
	public YHtmlEditor(Activity context) {
		super(context);
		activity = context;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.action_panel, this, true);
		
		// Restores the Save tap count so the hint toast stops after three taps across sessions.
		saveMenuCounter = PreferenceManager.getDefaultSharedPreferences(activity).getInt("saveMenuCounter", 0);
		initViews();
	}
	
	
	/**
	 * Configures the WebView, builds every ActionItem and wires the toolbar buttons; the
	 * constructor calls it once.
	 */
	private void initViews() {
		webView = myWebView = (WebView) findViewById(R.id.webview);
		// default WebView settings
		WebSettings webSettings = myWebView.getSettings();
		// JavaScript is required because every formatting command and the content read-back run as
		// javascript: URLs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		// The page client receives a callback object bound to this editor.
		NoteWebViewClient wvc = new NoteWebViewClient(new EditorSnapshotCallback(this));		
		myWebView.setWebViewClient(wvc);

		// define what object is exposed to JavaScript code
		gotContent = new HtmlContentHolder();
		// The name "Content" must match window.Content in the script sent by getHtmlContent.
		myWebView.addJavascriptInterface(gotContent, "Content");

		panel = (LinearLayout) findViewById(R.id.actionPanel);

		// icons mapping
		iconResources.put(100, R.drawable.save);
		iconResources.put(101, R.drawable.keyboard_show);
		iconResources.put(102, R.drawable.keyboard_togglesoftkeyboard);
		iconResources.put(103, R.drawable.insert_drawing);
		iconResources.put(104, R.drawable.insert_emoticon);
		iconResources.put(105, R.drawable.edit_paste);
		iconResources.put(106, R.drawable.edit_cut);
		iconResources.put(400, R.drawable.format_text_bold);
		iconResources.put(401, R.drawable.format_text_italic);
		iconResources.put(402, R.drawable.format_text_underline);
		iconResources.put(403, R.drawable.format_text_strikethrough);
		iconResources.put(200, R.drawable.insert_character);
		iconResources.put(201, R.drawable.insert_horizontal_rule);
		iconResources.put(202, R.drawable.insert_link);
		iconResources.put(203, R.drawable.insert_picture);
		iconResources.put(204, R.drawable.insert_table);
		iconResources.put(205, R.drawable.insert_text);
		iconResources.put(206, R.drawable.insert_attachment);
		iconResources.put(700, R.drawable.justify_left);
		iconResources.put(701, R.drawable.justify_center);
		iconResources.put(702, R.drawable.justify_right);
		
		// Each group loop builds ids as base plus index and takes the icon from iconResources or
		// the default; for example insert index 3 gives id 203 and the insert_picture drawable.
		String[] note = getResources().getStringArray(R.array.note);
		for (int i = 0; i < note.length; i++) {
			int icon = iconResources.get(i + editGroupId) != null ? 
					(Integer) iconResources.get(i + editGroupId) : R.drawable.emoticon_happy;
			ActionItem action = new ActionItem(i + editGroupId, note[i], getResources().getDrawable(icon));
			addedList.put(i + editGroupId, action);
			items.add(action);
		}
		String[] insert = getResources().getStringArray(R.array.insert);
		for (int i = 0; i < insert.length; i++) {
			int icon = iconResources.get(i + insertGroupId) != null ? 
					(Integer) iconResources.get(i + insertGroupId) : R.drawable.emoticon_happy;
			ActionItem action = new ActionItem(i + insertGroupId, insert[i], getResources().getDrawable(icon));
			addedList.put(i + insertGroupId, action);
			items.add(action);
		}
		// Font size items have no icon and go only into addedList, so they appear in the Size menu
		// but not in getItems.
		String[] style = getResources().getStringArray(R.array.style_level);
		for (int i = 0; i < style.length; i++) {
			ActionItem action = new ActionItem(i + fontSizeGroupId, style[i]);
			addedList.put(i + fontSizeGroupId, action);
		}
		String[] format = getResources().getStringArray(R.array.style);
		for (int i = 0; i < format.length; i++) {
			int icon = iconResources.get(i + styleGroupId) != null ? 
					(Integer) iconResources.get(i + styleGroupId) : R.drawable.emoticon_happy;
			ActionItem action = new ActionItem(i + styleGroupId, format[i], getResources().getDrawable(icon));
			addedList.put(i + styleGroupId, action);
			items.add(action);
		}
		String[] attach = getResources().getStringArray(R.array.attach);
		for (int i = 0; i < attach.length; i++) {
			int icon = iconResources.get(i + attachGroupId) != null ? (Integer) iconResources.get(i+ attachGroupId) : R.drawable.emoticon_happy;
			ActionItem action = new ActionItem(i + attachGroupId, attach[i], getResources().getDrawable(icon));
			addedList.put(i + attachGroupId, action);
			items.add(action);
		}
		String[] list = getResources().getStringArray(R.array.list);
		for (int i = 0; i < list.length; i++) {
			int icon = iconResources.get(i + listGroupId) != null ? (Integer) iconResources.get(i + listGroupId) : R.drawable.emoticon_happy;
			ActionItem action = new ActionItem(i + listGroupId, list[i], getResources().getDrawable(icon));
			addedList.put(i + listGroupId, action);
			items.add(action);
		}
		String[] align = getResources().getStringArray(R.array.align);
		for (int i = 0; i < align.length; i++) {
			int icon = iconResources.get(i + alignGroupId) != null ? (Integer) iconResources.get(i + alignGroupId) : R.drawable.emoticon_happy;
			ActionItem action = new ActionItem(i + alignGroupId, align[i], getResources().getDrawable(icon));
			addedList.put(i + alignGroupId, action);
			items.add(action);
		}

		// Each toolbar button below routes its taps to onClick, which switches on the button id.
		ImageButton btnMenu1 = (ImageButton) findViewById(R.id.toolbar1);
		btnMenu1.setOnClickListener(this);

		ImageButton btnMenu2 = (ImageButton) findViewById(R.id.toolbar2);
		btnMenu2.setOnClickListener(this);

		ImageButton btnMenu3 = (ImageButton) findViewById(R.id.toolbar3);
		btnMenu3.setOnClickListener(this);

		ImageButton btnMenu4 = (ImageButton) findViewById(R.id.toolbar4);
		btnMenu4.setOnClickListener(this);

		ImageButton btnMenu5 = (ImageButton) findViewById(R.id.toolbar5);
		btnMenu5.setOnClickListener(this);

		ImageButton btnMenu7 = (ImageButton) findViewById(R.id.toolbar7);
		btnMenu7.setOnClickListener(this);

		ImageButton btnMenu8 = (ImageButton) findViewById(R.id.toolbar8);
		btnMenu8.setOnClickListener(this);

		ImageButton btnMenu10 = (ImageButton) findViewById(R.id.toolbar10);
		btnMenu10.setOnClickListener(this);

		ImageButton btnMenu11 = (ImageButton) findViewById(R.id.toolbar11);
		btnMenu11.setOnClickListener(this);
	}

	/**
	 * Shows a grid of background thumbnails listed from the assets folder "background/thumbnail".
	 * A new view is inflated on every call, but only on the first call does it become the popup
	 * content; later calls use it just as the anchor for showAtLocation.
	 */
	private void showBackgroundPicker() {
		String[] strList = null;
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.picture_panel, null);

		if (backgroundPopup == null) {
			backgroundPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			backgroundPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			backgroundPopup.setBackgroundDrawable(new BitmapDrawable());
			backgroundPopup.setOutsideTouchable(true);

			List backgrounds = new ArrayList();
			try {
				strList = activity.getApplicationContext().getAssets().list("background/thumbnail");
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}

			// One list entry per asset file name, in the order the asset manager returned them.
			int size = strList.length;
			for (int i = 0; i < size; i++) {
				backgrounds.add(strList[i]);
			}
			
			backgroundAdapter = new EmoticonGridAdapter(activity, backgrounds.size());
			// The adapter gets the folder prefix and the bare names, presumably to join them into
			// asset paths.
			backgroundAdapter.setSource("background/thumbnail/", backgrounds);
			GridView gridView = (GridView) popupView.findViewById(R.id.gridView1);
			gridView.setAdapter(backgroundAdapter);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Column count is the screen width divided by 100 pixels, so a 1080 pixel wide screen
			// gives 10 columns.
			gridView.setNumColumns(dm.widthPixels / 100);
			gridView.setOnItemClickListener(new PreviewImageItemListener(this));
		}
		// Shown at the top of the window, 150 pixels down.
		backgroundPopup.showAtLocation(popupView, Gravity.TOP, 0, 150);
	}

	/**
	 * Offers the notebook's recorded attachments for the current note, listing a title only when
	 * its file really exists in the attachments folder. When nothing qualifies, including when no
	 * note is set, the file chooser opens instead so the user can add one.
	 */
	private void showAttachmentPicker() {
		final AlertDialog.Builder chooser = new AlertDialog.Builder(activity);
		final AlertDialog alertDialog;
		chooser.setTitle(R.string.menu_attach);
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.attachments_select, null);

		chooser.setView(popupView);

		chooser.setPositiveButton("Add", new DismissRefreshListener(this));
		chooser.setNegativeButton(R.string.bt_cancel, new CancelClickListener(this));

		ListView lView = (ListView) popupView.findViewById(R.id.attach_file_selector_list);
		ArrayList attachmentArray = new ArrayList();
		
		if ( (lView != null) && (note != null) )  
		{
			//get a list of attachments that do/does exist
			List<NoteSummary> attachments = note.getNotebook().getAttachments(note.getId());
			if ( attachments != null )
			{
				for ( int i=0; i<attachments.size(); i++ )
				{
					String attachName = attachments.get(i).getTitle();
					String attachPath = attachments.get(i).getPath();
					// Keeps only the last path segment when a slash appears after the first
					// character, so "docs/img/a.png" becomes "a.png" before being looked up in the
					// attachments folder.
					if (attachPath!=null&&attachPath.lastIndexOf("/")>0) {
						attachPath = attachPath.substring(attachPath.lastIndexOf("/")+1);
					}
					File f = new File(note.getNotebook().getPath()+"/attachments/"+attachPath);
					if ( f.isFile() )
						attachmentArray.add(attachName);
				}
			}
		}

		// The dialog is created before the list listener is set because AttachmentItemListener is
		// given that dialog.
		if (attachmentArray.size()>0) {
			alertDialog = chooser.create();
			final ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.attachments_element, android.R.id.text1, attachmentArray);
			lView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();
			lView.setOnItemClickListener(new AttachmentItemListener(this, alertDialog));
			alertDialog.show();
		}else{
			//Attachments not found, first upload an attachment to display.
			launchFileChooser();
		}
	}

	/**
	 * Returns the internal list itself, holding the items that have icons.
	 */
	public final Collection<ActionItem> getItems() {
		return items;
	}

	/**
	 * Dispatches a popup selection. Groups are tested from the highest base down, so a groupId
	 * lands in the first group whose base it reaches, and pos then picks the command inside that
	 * group.
	 */
	@Override
	public final void onItemClick(int pos, int groupId) {

		Log.d("onItemClick", groupId + ":" + pos);
		if (groupId >= alignGroupId) {

			switch (pos) {
			case 0:
				myWebView.loadUrl("javascript:document.execCommand('justifyLeft', false, null);");
				break;
			case 1:
				myWebView.loadUrl("javascript:document.execCommand('justifyCenter', false, null);");
				break;
			case 2:
				myWebView.loadUrl("javascript:document.execCommand('justifyRight', false, null);");
				break;
			}			
		} else if (groupId >= listGroupId) {

			switch (pos) {
			case 0:
				myWebView.loadUrl("javascript:document.execCommand('insertOrderedList', false, null);");
				break;
			case 1:
				myWebView.loadUrl("javascript:document.execCommand('insertUnorderedList', false, null);");
				break;
			}			
		} else if (groupId >= attachGroupId) {

			// In the attach group, positions 0 and 1 open color pickers for text color and
			// highlight color instead of attaching anything.
			switch (pos) {
			case 0:
				new ColorPickerDialog(getContext(), new ForeColorSwatchListener(this)).show();
				break;
			case 1:
				new ColorPickerDialog(getContext(), new HiliteColorPickListener(this)).show();
				break;		
			}
		} else if (groupId >= styleGroupId) {

			switch (pos) {
			case 0:
				myWebView.loadUrl("javascript:document.execCommand('bold', false, null);");
				break;
			case 1:
				myWebView.loadUrl("javascript:document.execCommand('italic', false, null);");
				break;
			case 2:
				myWebView.loadUrl("javascript:document.execCommand('underline', false, null);");
				break;
			case 3:
				myWebView.loadUrl("javascript:document.execCommand('strikeThrough', false, null);");
				break;
			}
		} else if (groupId >= fontSizeGroupId) {

			// The font size is pos plus one, so the first Size item sends '1' and the third sends
			// '3', using the HTML font size scale passed to execCommand.
			myWebView.loadUrl("javascript:document.execCommand('fontSize', false,'" + (pos + 1) + "');");
		} else if (groupId >= insertGroupId) {

			switch (pos) {
			case 0:
			{
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				View popupView = layoutInflater.inflate(R.layout.picture_panel, null);

				// Character picker popup, built once with a grid whose columns are the screen
				// width divided by 66 pixels.
				if (imagePopup == null) {
					imagePopup = new PopupWindow(popupView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					imagePopup.setAnimationStyle(android.R.style.Animation_Dialog);
					imagePopup.setBackgroundDrawable(new BitmapDrawable());
					imagePopup.setOutsideTouchable(true);
					
					imageAdapter = new CharacterImageAdapter(activity);
					GridView gridView = (GridView) popupView.findViewById(R.id.gridView1);
					gridView.setAdapter(imageAdapter);
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					gridView.setNumColumns(dm.widthPixels / 66);
					gridView.setOnItemClickListener(new HtmlTemplateItemListener(this));
				}
				imagePopup.showAtLocation(popupView, Gravity.TOP, 0, 150);
				break;
			}
			case 1:
				myWebView.loadUrl("javascript:document.execCommand('insertHorizontalRule', false, null);");
				break;
			case 2:
			{
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				View popupView = layoutInflater.inflate(R.layout.picture_panel, null);
				// Snippet picker popup, built once with columns of 100 pixels each.
				if (symbolPopup == null) {
					symbolPopup = new PopupWindow(popupView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					symbolPopup.setAnimationStyle(android.R.style.Animation_Dialog);
					symbolPopup.setBackgroundDrawable(new BitmapDrawable());
					symbolPopup.setOutsideTouchable(true);
					
					symbolAdapter = new EmoticonTextAdapter(activity);
					GridView gridView = (GridView) popupView.findViewById(R.id.gridView1);
					gridView.setAdapter(symbolAdapter);
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					gridView.setNumColumns(dm.widthPixels / 100);
					gridView.setOnItemClickListener(new HtmlSnippetItemListener(this));
				}
				symbolPopup.showAtLocation(popupView, Gravity.TOP, 0, 150);
				break;
			}
			case 3: //Image
			{
				// Image dialog offering camera capture, selection and insertion by URL. The
				// preview button is wired after create() because its listener needs both the
				// inflated view and the dialog.
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.insert_picture_title);
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				View linkView = layoutInflater.inflate(R.layout.insert_picture, null);
				builder.setView(linkView);
				EditText uRL = (EditText) linkView.findViewById(R.id.uRLpicture);	
				if (uRL!=null) {
					uRL.requestFocus();
				}			
				builder.setNeutralButton(R.string.camera, new CameraCaptureClickListener(this));
				builder.setNegativeButton(R.string.select, new ExitEditorClickListener(this));
				builder.setPositiveButton(R.string.insert_image_btn, new PositiveCallback(this));
				final AlertDialog alertDialog = builder.create();
				
				Button previewButton = (Button)linkView.findViewById(R.id.linkPreviewTxt);
				previewButton.setOnClickListener(new ImageUrlConfirmListener(this, linkView, alertDialog));
				alertDialog.show();
				break;
			}
			case 4: //Link
			{
				// Link dialog: the OK listener reads the URL fields from the inflated view it is
				// given.
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.insert_link_title);
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				View linkView = layoutInflater.inflate(R.layout.insert_link,
						null);
				builder.setView(linkView);
				EditText lURL = (EditText) linkView.findViewById(R.id.LURL);
				if (lURL!=null) {
					lURL.requestFocus();
				}
				builder.setPositiveButton("OK", new LinkInsertListener(this, linkView));
				builder.setNegativeButton(R.string.bt_cancel, new LinkDialogCancelListener(this));
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			}
			case 5:
			{
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				View popupView = layoutInflater.inflate(R.layout.picture_panel, null);
				// Emoticon popup, built once; its touch listener is created first because the
				// adapter receives it.
				if (colorPopup == null) {
					colorPopup = new PopupWindow(popupView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					colorPopup.setAnimationStyle(android.R.style.Animation_Dialog);
					colorPopup.setBackgroundDrawable(new BitmapDrawable());
					colorPopup.setOutsideTouchable(true);
					// Kept in a field so the same touch listener serves every cell of the adapter.
					colorListener = new EmoticonTouchListener(this);

					colorAdapter = new GifEmoticonAdapter(activity, colorListener);
					GridView gridView = (GridView) popupView.findViewById(R.id.gridView1);
					gridView.setAdapter(colorAdapter);
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					gridView.setNumColumns(dm.widthPixels / 90);
					gridView.setOnItemClickListener(new EmoticonItemListener(this));
				}
				colorPopup.showAtLocation(popupView, Gravity.TOP, 0, 150);
				break;
			}
			case 6: //Attachment
				showAttachmentPicker();
				break;
			}
		} else if (groupId >= editGroupId) {

			switch (pos) {
			case 0: //Save
				// The first two Save taps show a toast with the taps remaining (3 minus the count,
				// so 2 then 1), the third shows the second message, and later taps show none.
				// saveNote runs on every tap either way.
				if (saveMenuCounter < 3) {
					saveMenuCounter++;
					if (saveMenuCounter <= 2) {
						Toast.makeText(activity, String.format(getResources().getString(R.string.save_is_unnecessary),(3-saveMenuCounter)), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.save_is_unnecessary2, Toast.LENGTH_SHORT).show();
					}
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					editor.putInt("saveMenuCounter", saveMenuCounter);
					// commit writes the preference synchronously, so the count survives if the
					// activity is closed right after.
					editor.commit();
				}
				saveNote();
				break;
			case 1: //Keyboard
			{
				// Restarts input on the WebView, then asks for the soft keyboard both directly and
				// by toggling it.
				InputMethodManager inputManager = ( InputMethodManager )getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
				inputManager.restartInput( myWebView );
				inputManager.showSoftInput( myWebView, InputMethodManager.SHOW_FORCED );
				inputManager.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
			
				break;
			}
			case 2: //OpenIME
			{
				InputMethodManager intent = (InputMethodManager)getContext().getSystemService (Context.INPUT_METHOD_SERVICE );
				intent.showInputMethodPicker(); 
				break;
			}
			case 3: //Background
			{
				showBackgroundPicker();
				break;
			}
			case 4: //Smiley
			{
				LayoutInflater layoutInflater = activity.getLayoutInflater();
				View popupView = layoutInflater.inflate(R.layout.picture_panel, null);
				if (smileyPopup == null) {
					smileyPopup = new PopupWindow(popupView,
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					smileyPopup.setAnimationStyle(android.R.style.Animation_Dialog);
					smileyPopup.setBackgroundDrawable(new BitmapDrawable());
					smileyPopup.setOutsideTouchable(true);
					smileyAdapter = new ColorIconAdapter(activity);					
					GridView gridView = (GridView) popupView.findViewById(R.id.gridView1);
					gridView.setAdapter(smileyAdapter);
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					gridView.setNumColumns(dm.widthPixels / 66);
					gridView.setOnItemClickListener(new PreviewColorItemListener(this));
				}
				smileyPopup.showAtLocation(popupView, Gravity.TOP, 0, 120);
				break;
			}
			case 5: //Share
				if (note != null) {
					// Sharing sends plain text: Html.fromHtml drops the markup of the HTML read
					// back from the page, and nothing is sent if the read returns null.
					String strValue = getHtmlContent();
					if (strValue!=null) {
						Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_TEXT, 
								Html.fromHtml(strValue).toString());
					    share.setType("text/plain");
						activity.startActivity(Intent.createChooser(share, getResources().getText(R.string.share_with)));
					}
				} 
				break;
			case 6: //Close
				// The note reference is cleared before the activity finishes.
				note = null;
				activity.finish();
				break;
			}
		}
	}

	/**
	 * Stores a camera result as a JPEG in the current note's notebook attachments folder and
	 * inserts it into the page. The bitmap comes from the intent's "data" extra and the file is
	 * named by the current time in yyyyMMddHHmmss format; a note must already be set.
	 */
	public final void saveCapturedImage(Intent data)
	{
		Bitmap img= (Bitmap) data.getExtras().get("data");
	    String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new
	            Date(System.currentTimeMillis()));

		String fullPath = note.getNotebook().getPath()+"/attachments/"+fileName+".jpg";
		File captureFile = new File(fullPath);
		// Creates the attachments folder when it does not exist yet.
		captureFile.getParentFile().mkdirs();
		if (!captureFile.exists()) {
			try {
				captureFile.createNewFile();
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}
		FileOutputStream fOut = null;
		try {
			//write to file;
			fOut = new FileOutputStream(fullPath);			
			// Quality 100 is the highest JPEG quality setting.
			img.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			// The inserted URL uses the same file name as the one just written, under the note
			// scheme's attachments path.
			insertImage("note://editor.example/attachments/"
					+fileName+".jpg");
		} catch (FileNotFoundException fileException) {
			fileException.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Binds a note to the editor. A null note is only logged and leaves the current state alone;
	 * otherwise the note is stored as the WebView tag, its background is applied, and its HTML is
	 * loaded.
	 */
	public final void setNote(Note bean) {
		if(bean == null){
			Log.e("note"," invalid....");
		}else{
			note = bean;
			myWebView.setTag(note);
			Utils.applyPreviewBackground(myWebView, bean);
			String html = "";
			
			if (!bean.getId().isEmpty()) {
				html = bean.getHtml();
				// The base URL puts relative references in the note HTML under this note's path in
				// the note scheme.
				String base_url = "note://editor.example/notes/" + bean.getId();
				myWebView.loadDataWithBaseURL(base_url, html, "text/html", "UTF-8", "");
			} else {
				// A note with an empty id loads an empty document instead of reading its HTML.
				html = "";
				try {
					myWebView.loadDataWithBaseURL("file:///sdcard/Android/data/", html, "text/html", "UTF-8", "about:blank");
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
		}
	}
	
	/**
	 * Inserts an image at the caret through execCommand with the path as a single quoted script
	 * string.
	 */
	public final void insertImage(String path) {
		// escape the path so it stays inside the JavaScript string literal
		String escapedPath = path != null ? path.replace("\\", "\\\\").replace("'", "\\'") : null;
		myWebView.loadUrl("javascript:document.execCommand('insertImage', false, '" + escapedPath + "');");
	}

	/**
	 * Reads the current page HTML. The content field is cleared, the page is asked to pass the
	 * html element's innerHTML to window.Content.htmlContent, and the field is polled every 2 ms
	 * up to 1000 times, about two seconds plus sleep overhead. The result is wrapped in html tags
	 * with the contenteditable markers removed, or null if nothing arrived.
	 */
	public final String getHtmlContent(){
		gotContent.content=null;
		myWebView.loadUrl("javascript:window.Content.htmlContent(document.getElementsByTagName('html')[0].innerHTML);");
		
		// wait for the JavaScript interface to deliver the content
		String ret = gotContent.content;
		for(int i=0; i<1000; i++){
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ret = gotContent.content;
			// An empty string keeps the loop polling; if only an empty string ever arrives, the
			// result is an empty html wrapper.
			if(ret!=null&&ret.length()>0){
				break;
			}
		}
		
		if (ret!=null) {
			// Both body tag spellings, with one or two spaces, become a bare body tag first; the
			// last replace then drops any other contenteditable attribute.
			ret = "<html>"+ret.replace("<body contenteditable=\"true\">", "<body>").
					replace("<body  contenteditable=\"true\">", "<body>").replace("contenteditable=\"true\"", "")+"</html>";
		}
		return  ret;
	}
	
	final ArrayList attachments = new ArrayList();


	/**
	 * Copies a chosen file into the current note's notebook attachments folder and registers it
	 * with the notebook.
	 */
	public final void addAttachment(String content) {
		Log.e("addAttach", content);

		// For content URIs the file path comes from the MediaStore DATA column of the first row;
		// with no cursor, row or path nothing is attached. Other schemes use the URI path as is.
		Uri originalUri = Uri.parse(content);
		Log.d("", "URI = " + originalUri);
		String newPath = null;
		if ( originalUri != null )
		{
			if ("content".equals(originalUri.getScheme()))
			{
				Cursor cursor = activity.getContentResolver().query(originalUri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst())
							newPath = cursor.getString(0);
					} finally {
						cursor.close();
					}
				}
			}
			else
				newPath = originalUri.getPath();
		}
		Log.d("", "Chosen path = " + newPath);
		if (newPath == null)
			return; // nothing to attach

		File inputFile = new File(newPath);
		// A path that does not point to an existing file is ignored without any message.
		if ( inputFile.exists() )
		{
			if ( note != null )
			{
				//copy the file into the appropriate directory
				String outputFileName = note.getNotebook().getPath()+"/attachments/"+inputFile.getName();
				// The copy keeps the source file name, so the notebook records it under that name
				// in the attachments folder.
				Utils.copyFile(inputFile, new File(outputFileName));
				note.getNotebook().addAttachment(outputFileName, note);
			}
			// The image is inserted only when the attachments list holds something.
			if ( attachments.size() > 0 )
				insertImage("note://editor.example/attachments/"+inputFile.getName());
		}
	}

	/**
	 * Saves the page HTML into the note when it has changed. The HTML is hashed with Utils.md5 and
	 * written only if the content is not null, the hash is not empty, and it differs from
	 * readyToSave. The note then gets the full HTML through setIndexHtml and the tag-stripped text
	 * through setContent before save(true).
	 */
	public final void saveNote() {
		if(note!=null){
			//to save a copy of webView context into the html model
			String content = getHtmlContent();
			String snapSHash = Utils.md5(content);	
			if (content!=null&&!snapSHash.isEmpty()) {
				if (snapSHash.compareTo(readyToSave) != 0) {
					note.setIndexHtml(content);
					content = Html.fromHtml(content).toString(); //strip html tags
					note.setContent(content);
					note.save(true);
				}
			}else{
				Log.d("note"," get no content.");
			}			
		}
	}

	/**
	 * Opens an attachment with whatever app handles its MIME type. The type comes from the file
	 * extension found in the link text, and the intent points at the copied file.
	 */
	public final void openFile(String attachmentLink) {

		Log.w("openFile", "" + attachmentLink);
		String extension = null;
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
		new File("/sdcard/ZenriLor/attachments").mkdirs();
		
		// The attachment is copied to a fixed folder under its last path segment so the viewer app
		// opens that copy. Example: ".../docs/a.pdf" becomes "/sdcard/ZenriLor/attachments/a.pdf".
		String fileName = ""+attachmentLink;
		if (fileName.lastIndexOf("/")>=0) {
			fileName = fileName.substring(fileName.lastIndexOf("/")+1);
		}
		fileName = "/sdcard/ZenriLor/attachments/"+fileName;
		Utils.copyFile(new File(attachmentLink), new File(fileName));
		String testString = attachmentLink;
		// Anything from the first question mark onward is dropped before the extension is looked
		// for.
		if (testString.indexOf("?")>=0) {//strip the query string
			testString = testString.substring(0,testString.indexOf("?"));
		}
		if (testString.lastIndexOf(".")==-1) {
		}else{
			// The suffix starts at the last dot and is cut at a percent sign or a slash. For
			// example "dir.v2/file" yields ".v2", and "b.PDF%20x" yields ".pdf" after lowercasing.
			String suffix = testString.substring(testString.lastIndexOf("."));
			if (suffix.indexOf("%")>=0) {
				suffix = suffix.substring(0,suffix.indexOf("%"));
			}
			if(suffix.indexOf("/")>=0){
				suffix = suffix.substring(0, suffix.indexOf("/"));
			}
			suffix=suffix.toLowerCase();
			extension = suffix;
		}
		// substring(1) drops the leading dot before the MIME lookup; with no dot the type stays
		// null.
		String mimeType = extension != null ? myMime.getMimeTypeFromExtension(extension.substring(1)) : null;
		newIntent.setDataAndType(Uri.fromFile(new File(fileName)),mimeType);	
		// NEW_TASK lets the viewer start as its own task.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.w("openFile", ""+fileName);
		Log.i("mimeType", ""+mimeType);
		try {
			activity.startActivity(newIntent);
		} catch (ActivityNotFoundException e) {
			// The toast is the only feedback when no app can open the file.
			Toast.makeText(activity, "No handler for this type of file.", 4000).show();
		}
    }
    
    /**
     * Opens a system chooser for picking a file; the activity gets the result with request code
     * 6384. If no app can handle the request, nothing happens.
     */
    public final void launchFileChooser() {
    	Intent target = FileUtils.createGetContentIntent();
    	Intent indent = Intent.createChooser(target, activity.getString(R.string.widget_fileselector_prompt));
    	int FILE_SELECT_CODE=6384;
    	try {
    		activity.startActivityForResult(indent, FILE_SELECT_CODE);
    	} catch (ActivityNotFoundException e) {}
    }


	/**
	 * Lists every regular file in the note's attachments folder by file name, unlike
	 * showAttachmentPicker, which uses the notebook's titles. A toast is shown instead of the
	 * dialog when none are found, including when no note or list view is present.
	 */
	public final void showExistingAttachments() {
		final AlertDialog.Builder chooser = new AlertDialog.Builder(activity);
		final AlertDialog alertDialog;
		chooser.setTitle(R.string.menu_attach);
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View popupView = layoutInflater.inflate(R.layout.attachments_select, null);

		chooser.setView(popupView);

		chooser.setPositiveButton("OK", new DismissClickListener(this));
		chooser.setNegativeButton(R.string.bt_cancel, new CancelButtonListener(this));

		ListView lView = (ListView) popupView.findViewById(R.id.attach_file_selector_list);
		ArrayList attachmentArray = new ArrayList();
		
		if ( (lView != null) && (note != null) )
		{
			String attachFolder = note.getNotebook().getPath()+"/attachments/";
			File[] filesInDir = new File(attachFolder).listFiles();
			// listFiles returns null when the folder is missing, so it is treated as empty.
			if (filesInDir == null) filesInDir = new File[0]; // no attachments folder yet
			for (int i = 0; i < filesInDir.length; i++) {
				File filename = filesInDir[i];
				if (filename.isFile()) {
					String attachName = filename.getName();
					attachmentArray.add(attachName);
				}
			}
		}

		if (attachmentArray.size()>0) {
			alertDialog = chooser.create();
			final ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.attachments_element, android.R.id.text1, attachmentArray);
			lView.setAdapter(arrayAdapter);
			arrayAdapter.notifyDataSetChanged();
			// The dialog is handed to AttachmentLinkListener, which is why it is created before
			// the listener is set.
			lView.setOnItemClickListener(new AttachmentLinkListener(this, alertDialog));
			alertDialog.show();
		}else{
			Toast.makeText(activity, R.string.no_attach_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles toolbar taps. The menu buttons build a fresh ActionPopup from addedList for their
	 * group, the color buttons open color pickers, and the list buttons run their command
	 * directly.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar1: // Edit
		{
			String menuItems[] = getResources().getStringArray(R.array.note);
			//Popup Menu
			ActionPopup menu = new ActionPopup(getContext(), 1);
			for (int i = 0; i < menuItems.length; i++) {
				// Looks items up by group base plus index up to the array length, skipping any id
				// that was never added.
				ActionItem item = (ActionItem)addedList.get(editGroupId+i);
				if (item!=null) {
					menu.addActionItem(item);
				}			
			}
			menu.setOnActionItemClickListener(this);			
			menu.show(v);			
			break;
		}
		case R.id.toolbar2: // Insert
		{
			String menuItems[] = getResources().getStringArray(R.array.insert);
			//Popup Menu
			ActionPopup menu = new ActionPopup(getContext(), 1);
			for (int i = 0; i < menuItems.length; i++) {
				ActionItem item = (ActionItem) addedList.get(insertGroupId + i);
				if (item != null) {
					menu.addActionItem(item);
				}
			}

			menu.setOnActionItemClickListener(this);
			menu.show(v);
			break;
		}
		case R.id.toolbar3: // Size
		{
			String menuItems[] = getResources().getStringArray(R.array.style_level);
			//Popup Menu
			ActionPopup menu = new ActionPopup(getContext(), 1);
			for (int i = 0; i < menuItems.length; i++) {
				ActionItem item = (ActionItem)addedList.get(fontSizeGroupId+i);
				if (item!=null) {
					menu.addActionItem(item);
				}			
			}
			menu.setOnActionItemClickListener(this);			
			menu.show(v);			
			break;
		}
		case R.id.toolbar4: // Style
		{
			String menuItems[] = getResources().getStringArray(R.array.style);
			//Popup Menu
			ActionPopup menu = new ActionPopup(getContext(), 1);
			for (int i = 0; i < menuItems.length; i++) {
				ActionItem item = (ActionItem)addedList.get(styleGroupId+i);
				if (item!=null) {
					menu.addActionItem(item);
				}			
			}
			menu.setOnActionItemClickListener(this);			
			menu.show(v);			
			break;
		}
		case R.id.toolbar5: // ForeColor
		{
			ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), new ForeColorPickListener(this));
			colorPickerDialog.show();
			break;
		}
		case R.id.toolbar7: // BackColor
		{
			ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), new BackColorPickListener(this));
			colorPickerDialog.show();
			break;
		}
		case R.id.toolbar8: // OrderList
		{
			// Same command as the first item of the list group in onItemClick, sent directly
			// without a menu.
			myWebView.loadUrl("javascript:document.execCommand('insertOrderedList', false, null);");
			break;
		}
		case R.id.toolbar10: // UnorderList
		{
			myWebView.loadUrl("javascript:document.execCommand('insertUnorderedList', false, null);");
			break;
		}
		case R.id.toolbar11: // align
		{
			String menuItems[] = getResources().getStringArray(R.array.align);
			//Popup Menu
			ActionPopup menu = new ActionPopup(getContext(), 1);
			for (int i = 0; i < menuItems.length; i++) {
				ActionItem item = (ActionItem)addedList.get(alignGroupId+i);
				if (item!=null) {
					menu.addActionItem(item);
				}			
			}
			menu.setOnActionItemClickListener(this);			
			menu.show(v);			
			break;
		}
		}
	}
}
