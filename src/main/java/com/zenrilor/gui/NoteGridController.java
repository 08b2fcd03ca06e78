/*
 * Drives the main note grid. showNotes fills a DraggableGridView with 320-pixel thumbnail images,
 * each tagged with its Note, while the cell at selectedIndex may instead be a live YHtmlEditorEx
 * created by addNote. The listeners built in the constructor each receive this controller; those
 * shown here read and change its package-private fields, such as noteGrid, selectedIndex and
 * selectedNote, directly. Menu and quick-action ids arrive in handleAction, which creates notes
 * from templates or deletes, favorites, shares, restyles or opens the selected note.
 */
package com.zenrilor.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.SlideSwitch;
import com.zenrilor.R;
import com.zenrilor.gui.widget.ColorIconAdapter;
import com.zenrilor.gui.widget.ImageThumbnailAdapter;
import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteCategory;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.NoteTemplate;
import com.zenrilor.note.util.Utils;

import org.zeroturnaround.zip.ZipUtil;

import quickaction.popup.menu.ActionItem;
import quickaction.popup.menu.QuickActionMenu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class NoteGridController
    implements View.OnLongClickListener, View.OnTouchListener
{
	/**
	 * Set by each constructor call, so it refers to the last controller built.
	 */
	public static NoteGridController instance = null;
	
	SherlockActivity activity = null;
	
	/**
	 * Grid position of the cell that may hold the open editor; -1 means none. addNote sets it to
	 * 0, and GridClickListener, the delete action and showNotes put it back to -1.
	 */
	int selectedIndex = -1;
	
	/**
	 * The last view long-pressed, or the editor created by addNote. refreshCurrentView reloads it
	 * only when it is an editor.
	 */
	View selectedView = null;
	
	private NoteCategory currentFolder = null;
	/**
	 * Raw list of Note objects behind the grid, kept so addNote can place a new note relative to
	 * the first one.
	 */
	private List notes = null;
	
	/**
	 * The note that quick actions and menu commands work on. showNotes points it at the first
	 * note; long presses and addNote move it.
	 */
	Note selectedNote = null;
	
	DraggableGridView noteGrid;
	QuickActionMenu contextMenuHelper = null;
	private GestureDetector gestureDetector = null;
	
	PopupWindow styleMenuPopup = null;
	PopupWindow backgroundPopup = null;
	private GridView styleGrid;
	private GridView backgroundGrid;
	
	ColorIconAdapter styleAdapter;
	ImageThumbnailAdapter backgroundAdapter;
	
	/**
	 * Time in milliseconds of the last openNote call that started the editor activity, used to
	 * drop repeat opens within one second.
	 */
	long lastOpenTime = 0;
	Random random = new Random();
	
	/**
	 * Wires the grid from the activity's layout to its listeners, to a gesture detector for
	 * touches on editors, and to a quick action menu of six items whose clicks go to
	 * ToolbarActionListener. The activity must already hold R.id.note_grid.
	 */
	public NoteGridController(final SherlockActivity activity)
	{
		instance = this;
		this.activity = activity;
		
		noteGrid = (DraggableGridView)activity.findViewById(R.id.note_grid);
		// reorder listener
		noteGrid.setOnRearrangeListener(new GridReorderListener(this));
	    
		noteGrid.setOnClickListener(new GridClickListener(this));
		
		noteGrid.setOnDragStartListener(new ImageSwapItemClickListener(this));
		noteGrid.setOnItemClickListener(new EditorSwapItemClickListener(this));
		
	    gestureDetector = new GestureDetector(this.activity, new FlingGestureListener(this));
	    
		// context menu
		{
			ActionItem editItem = new ActionItem(1, this.activity.getResources().getString(R.string.edit), this.activity.getResources().getDrawable(R.drawable.b_edit));
			ActionItem deleteItem = new ActionItem(2, this.activity.getResources().getString(R.string.delete), this.activity.getResources().getDrawable(R.drawable.b_captionbar_delete));
			ActionItem favoriteItem = new ActionItem(4, this.activity.getResources().getString(R.string.move_to_favorite), this.activity.getResources().getDrawable(R.drawable.b_add_favorite));
			ActionItem shareItem = new ActionItem(5, this.activity.getResources().getString(R.string.share), this.activity.getResources().getDrawable(R.drawable.b_share));
			ActionItem backgroundItem = new ActionItem(3, this.activity.getResources().getString(R.string.background), this.activity.getResources().getDrawable(R.drawable.widget_more));
			ActionItem styleItem = new ActionItem(6, this.activity.getResources().getString(R.string.style), this.activity.getResources().getDrawable(R.drawable.widget_colors));
			
			contextMenuHelper = new QuickActionMenu(this.activity, 0);
	    
			contextMenuHelper.prepare();
			contextMenuHelper.addActionItem(editItem);
			contextMenuHelper.addActionItem(deleteItem);
			contextMenuHelper.addActionItem(favoriteItem);
			contextMenuHelper.addActionItem(shareItem);
			contextMenuHelper.addActionItem(backgroundItem);
			contextMenuHelper.addActionItem(styleItem);
			
			editItem.setSticky();
			deleteItem.setSticky();
			
			contextMenuHelper.setOnActionItemClickListener(new ToolbarActionListener(this));
			
		    // Registers the grid for the platform context menu in addition to the quick action
		    // menu.
		    this.activity.registerForContextMenu(noteGrid);
		}
	}
	
	/**
	 * Forgets the shown category and list and empties the grid. Afterwards addNote falls back to
	 * the manager's current store and that store's root category.
	 */
	public void reset()
	{
		currentFolder = null;
		notes = null;
		noteGrid.removeAllViews();
	}
	
	/**
	 * Creates a note in the shown category, or in the root category of the manager's current store
	 * when none is shown, and inserts it into the store. It then fills the note from a template's
	 * zipped index.htm or from str, shows it in a new editor at grid position 0 and selects it.
	 * Nothing happens when no store can be found.
	 */
	private void addNote(NoteTemplate template, String str)
	{
		NoteStore store = null;
	
	if (currentFolder != null && currentFolder.getStore() != null)
	{
		store = currentFolder.getStore();
	}
	else
	{
		store = NoteManager.getInstance().getCurrentStore();
	}
	
	if (store != null)
	{
		Note note = new Note();
		note.setStore(store);
		note.setUid(UUID.randomUUID().toString());
		NoteCategory noteFolder = null;
		
		if (currentFolder != null)
		{
				noteFolder = currentFolder;
		}
		else
		{
				noteFolder = store.getRootCategory();
		}
		
		note.setRootPath(noteFolder.getUid());
		note.setContent("");
		note.setIndexHtml("");
		
		// The first listed note is passed as the reference for insertion; an empty or absent list
		// passes null.
		if (notes != null && notes.size() > 0)
		{
			store.insertNote(note, noteFolder, (Note)notes.get(0));
		}
		else
		{
			store.insertNote(note, noteFolder, null);
		}
		
		// The note is already inserted at this point, so a template that fails to load leaves an
		// empty note in the store.
		if (template != null) // load from template
		{
			try
			{
				InputStream input = activity.getAssets().open(template.templatePath);
				
				// The template asset is a zip archive, and only its index.htm entry is read.
				byte[] bytes = ZipUtil.unpackEntry(input, "index.htm");
				input.close();
				
				String html = new String(bytes, "UTF-8");
				
				
				note.setIndexHtml(html);
				
				// The content keeps the plain text of the HTML, which createThumbnail draws in the
				// preview.
				note.setContent(Html.fromHtml(html).toString());

				
				// nextInt yields 0 to length-1, so any preset color can be chosen and the index
				// always stays inside the array.
				int index = random.nextInt(Utils.presetColors.length);
				note.putProperty("ynote_preview_style", "background-color :" + Utils.presetColors[index]);
				
				note.save(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else // load from content
		{
			note.setIndexHtml(str);
			note.setContent(str);
				
			note.save(true);
		}
		
		// Any editor left open from an earlier selection is saved and turned back into a thumbnail
		// before the new editor goes in. Inserting first would shift the cells and leave
		// selectedIndex pointing one cell too early.
		if (selectedIndex >= 0 && selectedIndex < noteGrid.getChildCount()) // update old Editor image if needed
		{
			View selected = noteGrid.getChildAt(selectedIndex);
			Object selectedNoteTag = selected.getTag();
			Note selectedNote = null;
			
			if (selectedNoteTag != null && selectedNoteTag instanceof Note)
			{
				selectedNote = (Note)selectedNoteTag;
			}
			
			if (selected instanceof YHtmlEditorEx)
			{
				((YHtmlEditorEx)selected).saveNote();
			}
				
			noteGrid.removeViewAt(selectedIndex);
			ImageView image = new ImageView(activity);
			
			image.setImageBitmap(NoteGridController.createThumbnail(selectedNote));
			image.setTag(selectedNoteTag);
			
			noteGrid.addView(image, selectedIndex);
		}

		
		selectedIndex = -1; // reset before add new one
		
		YHtmlEditorEx editor = new YHtmlEditorEx(activity);
		editor.loadNote(note);
		editor.setTag(note);
		
		noteGrid.addView(editor, 0);
		selectedView = editor;
		
		selectedNote = note;
		
		Utils.applyPreviewBackground(editor, note);
		
		editor.requestFocus();
		
		// Long presses on this editor open the quick action menu, and its touches feed the gesture
		// detector.
		editor.setOnLongClickListener(this);
		editor.setOnTouchListener(this);
		
		selectedIndex = 0;
	}
	}

	public void createNote(String str)
	{
		addNote(null, str);
	}
	
	public void createNoteFromTemplate(NoteTemplate template)
	{
		addNote(template, null);
	}
	
	/**
	 * Renders a 320 by 320 RGB_565 preview: the note's background via Utils, then its content in
	 * 24-pixel black text wrapped at 320 pixels. A null note draws empty text.
	 */
	static Bitmap createThumbnail(Note note)
	{
		Bitmap previewImage = Bitmap.createBitmap(320, 320, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(previewImage);
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		
		Utils.drawPreviewBackground(canvas, paint, note);
		
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(24.0f);
		
		String str = (note != null) ? note.getContent() : "";
		StaticLayout layout = new StaticLayout(str, textPaint, 320, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		// The paint centers each line on its x position, so shifting by 160 puts the lines in the
		// middle of the bitmap, and 12 pixels leave a top margin. Text below the bitmap's height
		// is not visible.
		canvas.translate(160.0f, 12.0f);
		layout.draw(canvas);
		
		return previewImage;
	}
	
	/**
	 * Replaces the grid content with one thumbnail per note in the given list, each tagged with
	 * its note, and records the list and category for later actions. The first note becomes the
	 * selected one. An empty or null list shows a toast only when showNoRecord is true.
	 */
	public void showNotes(List notes, NoteCategory folder, boolean showNoRecord)
	{
		currentFolder = folder;
		this.notes = notes;
		// The grid is rebuilt: no note or cell of the category shown before stays selected.
		selectedNote = null;
		selectedIndex = -1;
		
		noteGrid.removeAllViews();
		
		if (notes != null)
		{
			for (Iterator iter = notes.iterator(); iter.hasNext(); )
			{
				Note note = (Note)iter.next();
				
				// Notes with empty content are still shown; they are only logged by uid.
				if (note.getContent().isEmpty())
				{
					Log.d("No Content:", note.getUid() + "");
				}
				
				ImageView image = new ImageView(activity);
				int index = noteGrid.getChildCount();
				image.setImageBitmap(NoteGridController.createThumbnail(note));
				
				noteGrid.addView(image);
				
				// The tag links the cell back to its note for reordering, deleting and editing.
				image.setTag(note);
			}
			
			if (notes.size() > 0)
			{
				selectedNote = (Note)notes.get(0);
			}
			else if (showNoRecord)
			{
        		Toast.makeText(activity.getApplicationContext(), R.string.no_record, Toast.LENGTH_SHORT).show();
			}
		}
		else if (showNoRecord)
		{
    		Toast.makeText(activity.getApplicationContext(), R.string.no_record, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Links the note to the category whose uid the store keeps under the favorite_id setting, then
	 * refreshes that category's note count. A null note, a note without a store, or a category
	 * still not found after NoteStore.noOp leaves everything unchanged.
	 */
	public static void moveToFavorite(Note note) 
    {
    	if (note != null)
    	{
    		NoteStore store = note.getStore();
    		
    		if (store != null)
    		{
    			String favoriteUid = store.getSetting("favorite_id");
    			NoteCategory favorite = store.getCategory(favoriteUid, false);
    			
    			if (favorite == null)
    			{
    				NoteStore.noOp();
    				favorite = store.getCategory(favoriteUid, false);
    			}
    			
    			if (favorite != null)
				{
					store.insertRelation(favorite.getUid(), note.getUid());
					store.refreshNoteCount(favorite);					
				}
    		}
    	}
    }
	
	/**
	 * Adds six fixed action bar entries with the same icon, each shown when there is room, and
	 * returns true.
	 */
	public static boolean addMenuItems(Menu menu)
	{
		menu.add("Save")
	       .setIcon(R.drawable.rating_favorite)
	       .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add("Search")
	       .setIcon(R.drawable.rating_favorite)
	       .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add("Refresh")
	       .setIcon(R.drawable.rating_favorite)
	       .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add("Save")
	       .setIcon(R.drawable.rating_favorite)
	       .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add("Search")
	       .setIcon(R.drawable.rating_favorite)
	       .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		menu.add("Refresh")
	       .setIcon(R.drawable.rating_favorite)
	       .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	public boolean handleMenuItem(int action)
	{
	    return handleAction(action);
	}
	
	/**
	 * Inflates the context menu and refills the submenu of its first item with one entry per
	 * loaded template. Each entry uses group NoteTemplate.idBase, the template id as item id and
	 * its list position as order.
	 */
	public void populateContextMenu(ContextMenu menu)
	{
		activity.getMenuInflater().inflate(R.menu.context_menu, menu);

	    // build the template submenu
	    SubMenu templateSubMenu = null;
	    
	    if (menu.getItem(0) != null && menu.getItem(0).getSubMenu() instanceof SubMenu)
	    {
	    	templateSubMenu = menu.getItem(0).getSubMenu();
	    }
	    
	    if (templateSubMenu == null)
	    {
	    	Log.e("onCreateContextMenu", "templateSubMenu:" + menu.getItem(0).getSubMenu().getClass().getName());
	    }
	    else
	    {
	    	// Clearing first leaves only the loaded templates in the submenu.
	    	templateSubMenu.clear();
		    
	    	List templates = NoteTemplate.loadTemplates();
	    	
	    	if (templates != null)
	    	{
		    	int count = 0;
		    	
		    	for (Iterator iter = templates.iterator(); iter.hasNext(); count++)
		    	{
		    		NoteTemplate t = (NoteTemplate)iter.next();
		    		
		    		templateSubMenu.add(NoteTemplate.idBase, t.id, count, t.templateName);
		    	}
	    	}
	    }
	}
	
	/**
	 * Fills the template submenu the same way as populateContextMenu, but for the
	 * ActionBarSherlock options menu; it returns true.
	 */
	public boolean populateOptionsMenu(Menu menu)
	{
		activity.getSupportMenuInflater().inflate(R.menu.context_menu, menu);

	    // build the template submenu
	    com.actionbarsherlock.view.SubMenu templateSubMenu = null;
	    
	    if (menu.getItem(0) != null)
	    {
	    	if (menu.getItem(0).getSubMenu() instanceof com.actionbarsherlock.view.SubMenu)
	    	{
	    		templateSubMenu = menu.getItem(0).getSubMenu(); 
	    	}
	    }

		
	    if (templateSubMenu != null)
	    {
	    	templateSubMenu.clear();
		    
	    	List templates = NoteTemplate.loadTemplates();
	    	
	    	if (templates != null)
	    	{
		    	int count = 0;
		    	
		    	for (Iterator iter = templates.iterator(); iter.hasNext(); count++)
		    	{
		    		NoteTemplate t = (NoteTemplate)iter.next();
		    		
		    		templateSubMenu.add(NoteTemplate.idBase, t.id, count, t.templateName);
		    	}
	    	}
	    }
	    
	    return true;
	}
	
	/**
	 * Dispatches a menu or quick-action id. The fixed ids are checked first, and only an id
	 * matching none of them reaches the template lookup, which adds a note from that template.
	 * Commands that need a selected note show no_note_selected when none is set. It returns true
	 * only from the style and background branches; every other branch returns false.
	 */
	public boolean handleAction(int action)
	{
		NoteTemplate template = NoteTemplate.findById(action);
		
    	if (action == R.id.saveNote)
    	{
    		// Saving reuses the grid-click path, which saves the open editor and puts a thumbnail
    		// back in its cell.
    		new GridClickListener(this).onClick(noteGrid);
    	}
    	else if (action == R.id.menuFavorite)
    	{
    		if (selectedNote != null)
    		{
    			moveToFavorite(selectedNote);
    		}
    		else
    		{
        		Toast.makeText(activity.getApplicationContext(), R.string.no_note_selected, Toast.LENGTH_SHORT).show();
    		}
    	}
    	else if (action == R.id.menuEdit)
    	{
    		if (selectedNote != null)
    		{
    			openNote(selectedNote);
    		}
    		else
    		{
        		Toast.makeText(activity.getApplicationContext(), R.string.no_note_selected, Toast.LENGTH_SHORT).show();
    		}
    	}
    	else if (action == R.id.menuStyle)
    	{
    		if (selectedNote != null)
    		{
    			showStylePopup();
    		}
    		else
    		{
        		Toast.makeText(activity.getApplicationContext(), R.string.no_note_selected, Toast.LENGTH_SHORT).show();
    		}
    		return true;
    	}
    	else if (action == R.id.menuBackground)
    	{
    		if (selectedNote != null)
    		{
    			showBackgroundPopup();
    		}
    		else
    		{
        		Toast.makeText(activity.getApplicationContext(), R.string.no_note_selected, Toast.LENGTH_SHORT).show();
    		}
    		return true;
    	}
    	else if (action == R.id.menuDelete)
    	{
    		if (selectedNote != null)
    		{
    			Note note = selectedNote;
    			
    			// The note's cell is the open editor's, or else the one that carries the note.
    			for (int i = 0; selectedIndex < 0 && i < noteGrid.getChildCount(); i++)
    				if (noteGrid.getChildAt(i).getTag() == note)
    					selectedIndex = i;
    			// Once the cell is found it is removed and the selection cleared, so later
    			// commands need a new selection.
    			if (selectedIndex >= 0 && selectedIndex < noteGrid.getChildCount())
    			{
    				selectedNote = null;
    				noteGrid.removeViewAt(selectedIndex);
    				selectedIndex = -1;
    			}
    			
    			if (note != null)
    			{
    				NoteStore store = note.getStore();
    				
    				// Without a current category the cell is removed but the store is left as it
    				// is.
    				if (store != null && currentFolder != null)
    				{
    					// A category whose type has flag 1 or flag 4 set only loses its link to
    					// the note; any other category sends the note to the trash.
    					if ((currentFolder.getType() & 1) != 0)
    					{
    						store.deleteRelation(currentFolder.getUid(), note.getUid());
    					}
    					else if ((currentFolder.getType() & 4) != 0)
    					{
    						store.deleteRelation(currentFolder.getUid(), note.getUid());
    					}
    					else
    					{
    						store.moveNoteToTrash(note);
    					}
    				}
    			}
    		}
    		else
    		{
        		Toast.makeText(activity.getApplicationContext(), R.string.no_note_selected, Toast.LENGTH_SHORT).show();
    		}
    	}
    	else if (action == R.id.menuShare) // share
    	{
    		// With no selection an empty text is shared; a note whose content is null shares
    		// nothing.
    		String txtShare = "";
    		
    		if (selectedNote != null)
    		{
    			txtShare = selectedNote.getContent();
    		}
    		
    		if (txtShare != null)
    		{
		    	Intent sendIntent = new Intent();
		    	sendIntent.setAction(Intent.ACTION_SEND);
		    	sendIntent.putExtra(Intent.EXTRA_TEXT, txtShare);
		    	sendIntent.setType("text/plain");
		    	// The chooser lets the user pick the receiving app each time.
		    	activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_text)));
    		}
    	}
    	else if (template != null)
    	{
    		addNote(template, null);
    	}
    	else
    	{
    		return false;
    	}
    	
		return false;
	}
	
	/**
	 * Reloads the editor in selectedView from the note in its tag, reapplies its preview
	 * background and makes that note the selected one. Any other kind of selected view is left
	 * alone.
	 */
	public void refreshCurrentView()
	{
    	if (selectedView != null && selectedView instanceof YHtmlEditorEx)
    	{
    		Object selectedObject = selectedView.getTag(); 
    		YHtmlEditorEx view = (YHtmlEditorEx)selectedView;
    		
    		if (selectedObject != null && selectedObject instanceof Note)
    		{
    			Note note = (Note)selectedObject;
    			selectedNote = note;
    			view.loadNote(note);

    			Utils.applyPreviewBackground(view, note);

    			selectedView.refreshDrawableState();
    		}
    	}
	}
	
	public void openNote(Note note)
	{
		// Opens the note in NoteEditActivity by uid, at most once per second. With a first open at
		// time 0, a call at 700 ms is dropped and one at 1200 ms goes through.
		if (note != null && (System.currentTimeMillis() - lastOpenTime) > 1000)
		{
			lastOpenTime = System.currentTimeMillis();
			Intent intent = new Intent(noteGrid.getContext(), NoteEditActivity.class);
			intent.putExtra("uid", note.getUid());
			activity.startActivity(intent);
		}
	}
	
	/**
	 * MainActivity is handed to the grid as its SlideSwitch.
	 */
	public void setActivity(MainActivity a)
	{
		setSlideSwitch(a);
	}
	
    public void setSlideSwitch(final SlideSwitch slideSwitch)
    {
        noteGrid.setSlideSwitch(slideSwitch);
    }
    
    /**
     * Shows a focusable, full-width popup of color icons 120 pixels below the top of the window.
     * The popup, its adapter and its grid are built on the first call and reused later. A tap on a
     * color goes to PreviewStyleItemClickListener.
     */
    public void showStylePopup()
    {
		LayoutInflater inflaterStyle = activity.getLayoutInflater();
		
		View layoutStyle = inflaterStyle.inflate(R.layout.note_grid_popup_layout, null);
		
		if (styleMenuPopup == null)
		{
    	    styleMenuPopup = new PopupWindow(layoutStyle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    	    styleMenuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	    // A background drawable is set so that, with setOutsideTouchable, touches outside the
    	    // popup dismiss it.
    	    styleMenuPopup.setBackgroundDrawable(new BitmapDrawable());
    	    styleMenuPopup.setOutsideTouchable(true);

			styleAdapter = new ColorIconAdapter(activity);
			
			styleGrid = (GridView)layoutStyle.findViewById(R.id.gridView);
			styleGrid.setAdapter(styleAdapter);
	        
	        DisplayMetrics metrics = new DisplayMetrics();
	        Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			
	        int screenWidth = metrics.widthPixels;
	        int iconSize = 66;
	        // One column per 66 pixels of screen width, rounded down: a 720-pixel screen gives 10
	        // columns.
	        styleGrid.setNumColumns(screenWidth/iconSize);
	        styleGrid.setOnItemClickListener(new PreviewStyleItemClickListener(this));
		}
		
		// floating popup
        styleMenuPopup.showAtLocation(layoutStyle, Gravity.TOP, 0, 120);
    }

    /**
     * Shows a popup listing the images in the background/thumbnail asset folder, 150 pixels below
     * the top. Like the style popup, it is built once and then reused. A tap goes to
     * BackgroundImageItemClickListener.
     */
    public void showBackgroundPopup()
    {
		LayoutInflater inflaterStyle = activity.getLayoutInflater();
		
		View layoutStyle = inflaterStyle.inflate(R.layout.note_grid_popup_layout, null);
		
    	if (backgroundPopup == null)
    	{
    	    backgroundPopup = new PopupWindow(layoutStyle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    	    backgroundPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	    backgroundPopup.setBackgroundDrawable(new BitmapDrawable());
    	    backgroundPopup.setOutsideTouchable(true);
    	    
			String[] imageList = null;
			List<String> imageFileList = new ArrayList<String>();
			
			try
			{
				imageList = activity.getApplicationContext().getAssets().list("background/thumbnail");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			for (String imageFileName : imageList)
			{
				imageFileList.add(imageFileName);
			}

			backgroundAdapter = new ImageThumbnailAdapter(activity, imageFileList.size());
			backgroundAdapter.setSource("background/thumbnail/", imageFileList);
			
			backgroundGrid = (GridView)layoutStyle.findViewById(R.id.gridView);
			backgroundGrid.setAdapter(backgroundAdapter);
			
	        DisplayMetrics metrics = new DisplayMetrics();
	        Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			
	        int screenWidth = metrics.widthPixels;
	        int iconSize = 100;
	        // With 100-pixel cells, a 1080-pixel screen gets 10 columns and a 720-pixel one gets
	        // 7.
	        backgroundGrid.setNumColumns(screenWidth/iconSize);
	        backgroundGrid.setOnItemClickListener(new BackgroundImageItemClickListener(this));
    	}
    	
    	backgroundPopup.showAtLocation(layoutStyle, Gravity.TOP, 0, 150);
    }
    
	/**
	 * Marks the pressed view and its note as selected, saves an editor's content before the menu
	 * opens, and shows the quick action menu unless it is already visible.
	 */
	@Override
	public boolean onLongClick(View view) 
	{
		selectedView = view;
		if (view.getTag() instanceof Note)
			selectedNote = (Note) view.getTag();
	    
		// set selected note for context menu processing
		contextMenuHelper.setNote(selectedNote); 
		contextMenuHelper.setTargetView(view);
		
		if (selectedView instanceof YHtmlEditorEx)
		{
			YHtmlEditorEx editor = (YHtmlEditorEx)selectedView;
			
        	editor.saveNote();
		}

		if (!contextMenuHelper.isShowing()) 
		{
			contextMenuHelper.show(view);
		}
		
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
	    // Touches on editor cells are consumed only when the gesture detector handles them;
	    // otherwise the editor receives the event as usual.
	    return gestureDetector.onTouchEvent(event);
	}
}
