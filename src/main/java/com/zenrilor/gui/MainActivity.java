/*
 * Runs the main note screen. It creates the store root under the app's files directory, links a
 * category tree controller and a note grid controller to a sliding left panel, and opens the
 * default store on the first resume. Stores open along the path ensureDefaultStore, openStoreFile,
 * NoteManager.openStore and then showStore, which restores the last category and passes its notes
 * to the grid. Shared preferences keep defaultStoreFile, LastItem, the stored credentials and
 * runCounter between runs. The inActionMode flag follows the slide panel and decides whether menus
 * go to the category tree or to the note grid.
 */
package com.zenrilor.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.agimind.widget.SlideHolder;
import com.zenrilor.R;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteCategory;
import com.zenrilor.note.core.NoteDatabase;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.NoteTemplate;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.note.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * onCreate stores each new instance in the static instance field, and getInstance returns it.
 */
public class MainActivity extends SherlockActivity
implements
SharedPreferences.OnSharedPreferenceChangeListener,
View.OnClickListener,
ActionMode.Callback,
SlideHolder.OnSlideListener,
com.animoto.android.views.SlideSwitch,
NodeListener
{
	/**
	 * Group and item ids for the settings submenu. onOptionsItemSelected tests these ids before it
	 * looks for a template, so an item with one of these ids always goes to the settings branch.
	 */
	public static int PREFERENCES_MENU_ID = 1001;
	public static int STORE_PREFERENCES_MENU_ID = 1002;
	public static int ADD_STORE_MENU_ID = 1003;

	/**
	 * Absolute path of filesDir/NoteStore. It is assigned only while null, so later activity
	 * instances reuse the first value, and it is copied into NoteDatabase and NoteStore.
	 */
	private static String storeRootPath = null;

	private static MainActivity instance = null;

	/**
	 * Set only by onSlideCompleted. When true, options menus, context menus and unmatched menu
	 * items go to the category tree instead of the note grid.
	 */
	private boolean inActionMode = false;

	CategoryTreeController categoryTree = null;
	NoteGridController noteGridController = null;

	/**
	 * When non-null, the next onResume asks this provider for an access token and then clears it.
	 * onActivityResult also clears it once it receives a token.
	 */
	private CloudProvider pendingBoxAuth = null;
	private com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener oauthCallback = null;

	/**
	 * Makes onResume open the default store and start the background refresh only on the first
	 * resume of this instance.
	 */
	private boolean resumedOnce = false;

	private Bundle savedState = null;

	/**
	 * Both are millisecond timestamps. The back button uses a 3000 ms double-press window, and the
	 * sync item uses 300 ms and 3000 ms click windows.
	 */
	private long lastBackPressTime = 0;
	private long lastMenuClickTime = 0;

	private Random random = new Random();

	/**
	 * Loaded from preferences by ensureLoggedIn. onBackPressed increases it up to 5 and writes it
	 * back, which limits how many times the quit hint is shown across runs.
	 */
	private int runCounter = 0;

	public static MainActivity getInstance(){
		return instance;
	}


	/**
	 * Sync store with cloud
	 */
	private void syncStoreWithCloud(){		
		NoteStore store = NoteManager.getInstance().getCurrentStore();
		// Sync starts only when a store is open and its sync manager has at least one storage. The
		// spinner turns on here, and the request result goes to SyncResultCallback.
		if(store != null && store.getSyncManager().getStorages().size() > 0){
			setSupportProgressBarIndeterminateVisibility(true);
			Toast.makeText(this, R.string.start_sync_notice, Toast.LENGTH_LONG).show();
			YNoteRequestManager.getInstance(this).countNotes(new SyncResultCallback(MainActivity.this));
		}else{
			Toast.makeText(this, R.string.start_sync_ignore, Toast.LENGTH_SHORT).show();			
		}
	}


	/**
	 * get easter eggs
	 */
	private String getEasterEggText()
	{        

		// If the asset cannot be opened or read, the method returns the initial tmp value
		// unchanged.
		int count = 0;
		int currentNumber = 0;

		String tmp = "zzz";

		InputStream tmpIn = null;
		BufferedReader reader = null;
		try {

			Locale locale = Locale.getDefault();
			// Builds the locale-specific asset name, for example language "de" and country "DE"
			// give "eeggs.de_DE.txt".
			String fileName = "eeggs." + locale.getLanguage() + "_" + locale.getCountry() + ".txt";				

			// The root asset listing is compared case-insensitively, and eeggs.txt is used when no
			// localized file matches.
			String[] tmpFiles = getAssets().list("");
			boolean exists = false;
			if(tmpFiles != null && tmpFiles.length > 0){
				for(String f : tmpFiles){
					if(fileName.compareToIgnoreCase(f) == 0){
						exists = true;
						break;
					}
				}
			}

			if(exists == false)
				fileName = "eeggs.txt";

			tmpIn = this.getResources().getAssets().open(fileName);

			reader = new BufferedReader(new InputStreamReader(tmpIn));
			// first line holds the number of entries, optionally after a ':'
			String header = reader.readLine();
			// A header such as "count:12" becomes "12". The test is > 0, so a ':' in position 0 is
			// not stripped, parseInt then fails and count stays 0.
			if(header.lastIndexOf(":") > 0){
				header = header.substring(header.lastIndexOf(":") + 1);
			}
			try{
				count = Integer.parseInt(header,10);	
			}catch (Exception e){
				e.printStackTrace();
			}

			// With count 12 the index falls in 0..11. A count of 0 or less is used unchanged, so
			// the loop reads only one line.
			currentNumber = count > 0 ? random.nextInt(count) : count;

			// Reads currentNumber + 1 lines after the header, so index 0 returns the first entry
			// and index 3 returns the fourth.
			for(int i = 0; i <= currentNumber; i++){
				tmp = reader.readLine();
			}

			reader.close();
			tmpIn.close();


		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmp;
	}


	/**
	 * load store, this will create store path if not exists
	 * @param storeName  -- store name
	 * @return NoteStore
	 */
	public final NoteStore loadStoreByName(String storeName){		
		// mkdirs also creates any missing parent directories. The subfolder mkdir calls that
		// follow return false without error when a folder already exists.
		final File storeFolder = new File(storeRootPath + "/" + storeName);

		NoteStore store = null;
		try {

			if(!storeFolder.exists()){
				storeFolder.mkdirs();
			}

			File sf = new File(storeRootPath + "/" + storeName);
			sf.mkdir();
			sf = new File(storeRootPath + "/" + storeName + "/logs");
			sf.mkdir();
			sf = new File(storeRootPath + "/" + storeName + "/notes");
			sf.mkdir();
			sf = new File(storeRootPath + "/" + storeName + "/revisions");
			sf.mkdir();
			sf = new File(storeRootPath + "/" + storeName + "/cache");
			sf.mkdir();
			sf = new File(storeRootPath + "/" + storeName + "/attachments");
			sf.mkdir();						

			Locale locale = Locale.getDefault();
			// Picks a locale-specific sample archive, for example "example.fr_FR.zip", and falls
			// back to example.zip, using the same lookup as the entries file.
			String exampleFileName = "example." + locale.getLanguage() + "_" + locale.getCountry() + ".zip";				

			String[] tmpFiles = getAssets().list("");
			boolean exists = false;
			if(tmpFiles != null && tmpFiles.length > 0){
				for(String f : tmpFiles){
					if(exampleFileName.compareToIgnoreCase(f) == 0){
						exists = true;
						break;
					}
				}
			}

			if(exists == false)
				exampleFileName = "example.zip";

			InputStream in = getAssets().open(exampleFileName);
			// Unpacks the sample content into the store folder before the store is opened, so a
			// new store opens with that content.
			org.zeroturnaround.zip.ZipUtil.unpack(in, storeFolder);

			// When the store opens, it becomes the default in preferences. A missing asset or any
			// other exception is logged, and the method then returns null.
			store = NoteManager.getInstance().openStore(storeName);

			if(store != null){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = prefs.edit();

				e.putString("defaultStoreFile", storeName);
				e.commit();	
			}else{
				Log.e("loadStore", " failed....");				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return store;
	}

	@Override
	public final void onNodeSelected(NoteCategory category){		
		List notes = null;		
		// A null category, or one without a store, still reaches showNotes, with null notes.
		if(category != null && category.getStore() != null){		
			notes = category.getStore().listNotes(category);
			NoteManager.getInstance().setCurrentCategory(category);
		}
		this.noteGridController.showNotes(notes, category, true);
	}

	/**
	 * Shows the given store and its last opened category.
	 * 
	 * @param store
	 */
	public final void showStore(NoteStore store) {
		List notes = null;

		//hide the progress indicator
		setSupportProgressBarIndeterminateVisibility(false);

		// The spinner is hidden before the null check, so a failed load still stops the indicator
		// that refreshStore turned on.
		if (store == null){
			Log.e("loadStore", " failed....");
			return;
		}

		NoteManager.getInstance().setCurrentStore(store);
		String fName = store.getRootName();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);


		// The default store name is rewritten only when it differs, ignoring case, from the saved
		// one.
		if(fName.compareToIgnoreCase(prefs.getString("defaultStoreFile", "")) != 0){		
			SharedPreferences.Editor e = prefs.edit();

			e.putString("defaultStoreFile", fName);
			e.commit();
		}

		NoteCategory category = null;

		// The category is restored from LastItem, which onPause saves. If the id is missing or no
		// longer resolves, the store's root_id setting is used and saved as the new LastItem.
		String lastId = prefs.getString("LastItem", "");
		if(lastId.isEmpty() == false){
			category = store.getCategory(lastId, true);
		}       

		if(category == null){
			lastId = store.getSetting("root_id");
			category = store.getCategory(lastId, true);
			SharedPreferences.Editor e = prefs.edit();

			e.putString("LastItem", lastId);
			e.commit();
		}

		if(category != null)
			notes = store.listNotes(category);
		else
			Log.e("LastItem"," is null");

		long start = System.currentTimeMillis();
		this.noteGridController.showNotes(notes, category, false);		
		this.categoryTree.refreshTree();
		NoteManager.getInstance().setCurrentCategory(category);
		Log.d("initview time:", "" + (System.currentTimeMillis() - start));

		// An empty or null note list opens the left panel so the category tree is visible.
		if (notes == null || notes.size() <= 0) {
			SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
			if(mSlideHolder != null)
				mSlideHolder.open();
		}

	}

	/**
	 * invoke when user enter or leave action mode
	 */
	@Override
	public final void onSlideCompleted(boolean inMode) {		
		//in action mode, don't show the up arrow
		this.inActionMode = inMode;
		if(this.inActionMode)
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		else
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		// Rebuilds the options menu so onCreateOptionsMenu runs again under the new mode.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Only builds the runnable. The caller decides when and on which thread it runs.
	 */
	public final Runnable createStoreLoadTask(NoteStore store){

		return new ProgressSetupRunnable(this, store);
	}


	/**
	 * review login info.
	 */
	public final void ensureLoggedIn(){   
		//check user credential
		long loginBegin = System.currentTimeMillis();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lastUser = prefs.getString("lastUser", "");			//store last user for auto login
		String userPasswd = prefs.getString("lastUserPasswd", "");	//user's password for auto login
		// runCounter is read here, so onBackPressed works from the saved count only after this
		// method has run.
		runCounter = prefs.getInt("runCounter", 0);

		// Uses the non-short-circuit |, so both tests always run. If either the user name or the
		// password is empty, the login screen opens instead of an automatic login.
		if(lastUser.isEmpty() | userPasswd.isEmpty()){
			Intent login = new Intent(this.getApplicationContext(), LoginActivity.class);									
			startActivity(login);
		}else{
			// The request start time goes to MainStartupCallback together with the stored
			// credentials.
			YNoteRequestManager.getInstance(MainActivity.this).login(lastUser, userPasswd, new MainStartupCallback(this, loginBegin));
		}			
	}

	/**
	 * open store by file name and show it
	 * 
	 * @param tFile
	 *            store file path or name
	 */
	public final void openStoreFile(String tFile) {
		NoteStore store = null;
		if (tFile != null) {
			// Only the last path segment is kept, so "/x/NoteStore/work" becomes "work", and a
			// bare "work" passes through unchanged. A null name opens nothing.
			if (tFile.lastIndexOf("/") >= 0)
				tFile = tFile.substring(tFile.lastIndexOf("/") + 1);
			Log.i("loadStore",tFile);
			store = NoteManager.getInstance().openStore(tFile);
			showStore(store);
		}
	}

	/**
	 * Enable or disable Left Nav
	 */
	@Override
	public final void setSlideEnabled(boolean enabled){
		// Turns touch interception by the slide panel on or off. Nothing happens if the layout has
		// no slideHolder.
		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		if(mSlideHolder != null){
			mSlideHolder.setAllowInterceptTouch(enabled);
		}
	}

	/**
	 * Returns true only when no default store was saved and it fell back to "example". In both
	 * cases it ends by opening lastFile.
	 */
	public final boolean ensureDefaultStore(){		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String lastFile = prefs.getString("defaultStoreFile", "");
		boolean loaded = false;

		if(lastFile.isEmpty()){
			lastFile = "example";
			File tFile = new File(MainActivity.storeRootPath + "/" + lastFile);
			// A missing example folder is created, filled and saved as the default by
			// loadStoreByName. An existing folder is only saved as the default.
			if(!tFile.exists()  ){
				loadStoreByName("example");				
			}
			else{		
				SharedPreferences.Editor e = prefs.edit();

				e.putString("defaultStoreFile", "example");
				e.commit();	
			}
			loaded = true;	
		}
		Log.d("defaultStoreFile", lastFile);
		openStoreFile(lastFile);

		return loaded;
	}

	/**
	 * Closes the current store and clears the views
	 */
	public final void refreshStore(){
		// Turns the spinner on, closes the current store, then clears the panel, grid and tree.
		// showStore turns the spinner off when the next store is shown.
		setSupportProgressBarIndeterminateVisibility(true);

		NoteStore currentStore = NoteManager.getInstance().getCurrentStore();
		if(currentStore != null)
			NoteManager.getInstance().closeStore(currentStore);

		//clear current view
		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);			
		if(mSlideHolder != null){
			mSlideHolder.close();
		}

		this.noteGridController.reset();
		this.categoryTree.clearTree();
	}

	public final void refreshListOnUiThread(){	
		// OpenDefaultStoreRunnable is posted to the UI thread because this method can be called
		// from any thread.
		this.runOnUiThread(new OpenDefaultStoreRunnable(this));
	}


	public final void updateListOnUiThread(){	
		this.runOnUiThread(new MainRefreshRunnable(this));
	}



	final public void reloadCurrentItems(){
		List notes = null;
		// Reloads the notes of the current NoteManager category without changing the selection.
		NoteCategory category = NoteManager.getInstance().getCurrentCategory();		
		if(category != null && category.getStore() != null){
			notes = category.getStore().listNotes(category);
		}
		this.noteGridController.showNotes(notes, category, false);
	}

	public final void refreshCategoryTree(){
		this.categoryTree.refreshTree();
	}


	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// finish the action mode
		mode.finish();
		return false;
	}

	/**
	 * Oauth2 callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data is ignored and leaves pendingBoxAuth set, so the next onResume
		// starts the token request itself.
		if (data == null) {
			return;
		}
		// A result code of 0 is Activity.RESULT_CANCELED, and the cause is read from the
		// "exception" extra.
		if (resultCode == 0) {
			String cause = data.getStringExtra("exception");
			Log.e("onActivityResult ", cause);
		} else {
			com.box.boxandroidlibv2.BoxAndroidClient boxAndroidClient = (com.box.boxandroidlibv2.BoxAndroidClient)data.getParcelableExtra("boxAndroidClient_oauth");

			if(pendingBoxAuth != null){
				com.box.boxjavalibv2.dao.BoxOAuthToken oauthToken = null;				
				try {
					// If getAuthData throws, oauthToken stays null, nothing is stored, and
					// pendingBoxAuth stays set.
					oauthToken = boxAndroidClient.getAuthData();
				} catch (com.box.boxjavalibv2.exceptions.AuthFatalFailureException e) {
					e.printStackTrace();
				}
				if(oauthToken != null){

					Log.e("onActivityResult oauthToken", "received");
					// The tokens are stored on the provider and the pending provider is cleared
					// before oauthCallback receives the result bundle.
					pendingBoxAuth.setUserToken(oauthToken.getAccessToken());
					pendingBoxAuth.setUserRefreshToken(oauthToken.getRefreshToken());
					pendingBoxAuth = null;


					Bundle resultData = new Bundle();
					resultData.putString("token", oauthToken.getAccessToken());
					resultData.putString("name", oauthToken.getAccessToken());
					resultData.putString("refreshToken", oauthToken.getRefreshToken());
					oauthCallback.onRequestFinished(null, resultData);
				}
			}
		}
	}	

	@Override
	public void onBackPressed() {
		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		// An open panel is closed first. After that, the first press, or a press more than 3000 ms
		// after the last recorded one, only records the time, and a second press within the window
		// exits.
		if(mSlideHolder != null && mSlideHolder.isOpened()){
			mSlideHolder.close();
			return;
		}else if(System.currentTimeMillis() - this.lastBackPressTime > 3000){			
			this.lastBackPressTime = System.currentTimeMillis();

			// runCounter 0 becomes 1 and the hint shows 4. At 4 it becomes 5 and the last message
			// shows. From then on no toast appears, but the first press still only starts the
			// timer.
			if(this.runCounter < 5){	
				runCounter++;
				if(runCounter <= 4){
					Toast.makeText(this, String.format(this.getResources().getString(R.string.backbutton_quit_message), 5 - runCounter), Toast.LENGTH_LONG).show();					
				}else{
					Toast.makeText(this, R.string.backbutton_quit_message_last, Toast.LENGTH_LONG).show();										
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = prefs.edit();
				e.putInt("runCounter", runCounter);
				e.commit();						
			}		
		}else{
			super.onBackPressed();	
		}
	}

	@Override
	public void onClick(View v) {
		Log.i("MainActivity ", "onClick:" + v.getId());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);


	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// In action mode, and when the main view exists, the category tree handles the item.
		// Otherwise the note grid gets the item id. Unhandled items go to super.
		if(this.findViewById(R.id.mainview) != null && this.inActionMode)
			handled = this.categoryTree.onContextItemSelected(item);
		else
			handled = this.noteGridController.handleMenuItem(item.getItemId());
		return handled ? true : super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {


		// The theme and the progress window feature are set before super.onCreate and
		// setContentView, because a window feature must be requested before content is set.
		setTheme(R.style.default_ics_theme);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		instance = this;

		long start = System.currentTimeMillis();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		this.savedState = savedInstanceState;

		//initialize store path		
		NoteManager.setContext(this.getApplicationContext());			
		Utils.setContext(this.getApplicationContext());
		// Creates the store root if needed, then hands its path to NoteDatabase and NoteStore.
		// Both must be set before any store is opened below or on resume.
		File storeRoot = new File(MainActivity.this.getFilesDir(), "NoteStore");			
		if(!storeRoot.exists()){
			Log.d("MainActivity ", "mkdir db1 ");
			storeRoot.mkdirs();
		}

		if(MainActivity.storeRootPath == null)
			MainActivity.storeRootPath = storeRoot.getAbsolutePath();

		NoteDatabase.dbDirectory = MainActivity.storeRootPath;
		NoteStore.basePath = MainActivity.storeRootPath;				
		NoteTemplate.context = this.getApplicationContext();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//prepare left sliderHolder
		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		if(mSlideHolder != null){			
			mSlideHolder.setOnSlideListener(this);
		}
		// Each controller is created once per instance and linked back to this activity.
		if(this.categoryTree == null){
			this.categoryTree = new CategoryTreeController(this);
			this.categoryTree.setActivity(this);
		}

		if(this.noteGridController == null){
			this.noteGridController = new NoteGridController(this);
			this.noteGridController.setActivity(this);
		}


		CloudStorageManager.attachContext(this);
		// Registered here and unregistered in onDestroy, so a language change can restart the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		this.oauthCallback = new MainTokenCallback(this);

		Log.d("MainActivity ", "start1: " + (System.currentTimeMillis() - start));

		//handle share intent
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// For shared text, ensureDefaultStore opens a store synchronously before createNote runs.
		// The first onResume then opens the default store again.
		if (Intent.ACTION_SEND.equals(action) && type != null) {

			if ("text/plain".equals(type)) {
				String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

				if (sharedText != null) {
					ensureDefaultStore();
					noteGridController.createNote(sharedText);					
				}
			}else if("text/html".equals(type)){
				String sharedHTML = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);

				if (sharedHTML != null) {
					ensureDefaultStore();
					noteGridController.createNote(sharedHTML);					
				}
			}
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
		// In action mode, two fixed items are added. Otherwise the note grid supplies the items.
		if(this.inActionMode){
			menu.add("Save").setIcon(R.drawable.ic_accept).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);			
			menu.add("Search").setIcon(R.drawable.ic_accept).setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);	
		}
		else
			noteGridController.addMenuItems(menu);

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,    
			ContextMenu.ContextMenuInfo menuInfo) { 
		if(!this.inActionMode){
			this.noteGridController.populateContextMenu(menu);
		}
		else{
			this.categoryTree.prepareContextMenu(menu, menuInfo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		if(this.inActionMode){
			this.categoryTree.createOptionsMenu(menu);
		}
		else{			
			noteGridController.populateOptionsMenu(menu);
		}

		// Each template becomes an item in group NoteTemplate.idBase with its own id.
		// onOptionsItemSelected finds templates again through NoteTemplate.findById.
		SubMenu templates = menu.addSubMenu(R.string.create_from_template);
		List<NoteTemplate> list = NoteTemplate.loadTemplates();
		if(list != null){
			int i = 0;
			for(NoteTemplate tnp : list){
				templates.add(NoteTemplate.idBase, tnp.id, i++, tnp.templateName);					
			}
		}
		menuItem = templates.getItem();
		menuItem.setIcon(R.drawable.font);	
		menuItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menuItem = menu.add(0, R.id.synchronize, 0, R.string.synchronization);
		menuItem.setIcon(R.drawable.menu_refresh);	
		menuItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The three settings items share PREFERENCES_MENU_ID as their group and are told apart by
		// item id.
		SubMenu prefsMenu = menu.addSubMenu("Setting");
		prefsMenu.add(PREFERENCES_MENU_ID, PREFERENCES_MENU_ID, 0, R.string.app_preferences);
		prefsMenu.add(PREFERENCES_MENU_ID, STORE_PREFERENCES_MENU_ID, 1, R.string.app_store_preferences);
		prefsMenu.add(PREFERENCES_MENU_ID, ADD_STORE_MENU_ID, 2, R.string.new_data_store);

		menuItem = prefsMenu.getItem();
		menuItem.setIcon(R.drawable.ic_menu_more);
		menuItem.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionmode) {		
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean handled = true;

		// Home closes the panel in action mode and otherwise toggles it.
		if (android.R.id.home == item.getItemId()) {
			SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
			if(this.inActionMode)
				mSlideHolder.close();
			else
				mSlideHolder.toggle();
		}
		else if(item.getItemId() == R.id.synchronize ){
			// A click within 300 ms of the last recorded click is ignored and resets the timer.
			// Between 300 and 3000 ms, nextInt(10) > 4 gives half the values 0..9 and shows a line
			// from getEasterEggText. Only those cases reset the timer, and no sync starts.
			if(System.currentTimeMillis() - this.lastMenuClickTime < 300){
				this.lastMenuClickTime = System.currentTimeMillis();
				return handled;				
			}else if(System.currentTimeMillis() - this.lastMenuClickTime < 3000){
				if(this.random.nextInt(10) > 4){
					this.lastMenuClickTime = System.currentTimeMillis();
					Toast.makeText(this, getEasterEggText(), Toast.LENGTH_SHORT).show();
				}
				return handled;				
			}

			// For example, clicks at 0 and 1000 ms start one sync, at 0. A later click syncs only
			// after 3000 ms with no recorded click.
			this.lastMenuClickTime = System.currentTimeMillis();	
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			// With the "wi-fi" preference on, sync stops unless the Wi-Fi network is reported as
			// connected.
			if(prefs.getBoolean("wi-fi", false)){		
				ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(mWifi == null || mWifi.isConnected() == false){
					Toast.makeText(this, R.string.conn_wifi_not_work, Toast.LENGTH_SHORT).show();	
					return handled;					
				}
			}

			// With auto sync on, sync starts right away. Otherwise a notice is shown and login
			// runs, starting from the stored credentials.
			if(NoteManager.getInstance().isAutoSync())
				syncStoreWithCloud();				
			else{
				Toast.makeText(this, R.string.not_auto_sync, Toast.LENGTH_SHORT).show();
				ensureLoggedIn();
			}		
		}
		// Application preferences
		else if(item.getItemId() == PREFERENCES_MENU_ID ) {		
			startActivity(new Intent(this, MainPreferences.class));
		}
		// Store preferences
		else if(item.getItemId() == STORE_PREFERENCES_MENU_ID ) {
			Intent setPrefActivity = new Intent(this, NoteStorePreferences.class);

			NoteStore store = NoteManager.getInstance().getCurrentStore();
			// Passes the current store's path to the preferences screen under the "storeFile"
			// extra.
			setPrefActivity.putExtra("storeFile", store.getStorePath());

			startActivity(setPrefActivity);		
		}
		// create a new store
		else if(item.getItemId() == ADD_STORE_MENU_ID){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.new_data_store_title);

			// Get the layout inflater
			LayoutInflater inflater = getLayoutInflater();

			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			View inputDialog = inflater.inflate(R.layout.inputname, null);
			builder.setView(inputDialog);

			EditText fileName = (EditText)inputDialog.findViewById(R.id.fileNameEdit);	

			if(fileName != null ) {  				        
				fileName.requestFocus();
			} 

			// AddStoreClickListener receives the name field, which may be null if the layout lacks
			// fileNameEdit.
			builder.setPositiveButton("OK", new AddStoreClickListener(MainActivity.this, fileName));
			builder.setNegativeButton(R.string.view_dialog_cancel, new AddStoreCancelListener(MainActivity.this));
			AlertDialog alert = builder.create();
			alert.show();
		}  
		else{
			// Other ids are tried as template ids first, then by the category tree in action mode,
			// otherwise by the note grid. If neither handles the item, false is returned.
			NoteTemplate tmnp = NoteTemplate.findById(item.getItemId());
			if(tmnp != null){
				this.noteGridController.createNoteFromTemplate(tmnp);
			}else if(this.inActionMode){
				if(!this.categoryTree.onMainMenuItemSelected(item)){
					handled = false;
				}
			}else if(!this.noteGridController.handleAction(item.getItemId())){
				handled = false;
			}			
		}
		return handled;
	}	

	@Override
	protected void onPause() {
		Log.d("MainActivity", " onPause....");

		NoteCategory category = NoteManager.getInstance().getCurrentCategory();

		// Saves the current category id as LastItem only when it changed, so showStore can restore
		// it on the next open.
		if(category != null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String lastId = prefs.getString("LastItem", "");
			if(lastId.compareTo(category.getId()) != 0){			
				SharedPreferences.Editor e = prefs.edit();
				e.putString("LastItem", "" + category.getId());
				e.commit();						
			}
		}
		super.onPause();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
		// Returning false tells ActionMode that the menu was not updated.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		Log.d("MainActivity", " onRestart....");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d("MainActivity", " onResume....");
		
		// A provider still pending after onActivityResult starts its own token request with
		// oauthCallback and is then cleared.
		if(this.pendingBoxAuth != null){
			this.pendingBoxAuth.requestOauthAccesstoken(this.oauthCallback);
			this.pendingBoxAuth = null;
		}
		
		noteGridController.refreshCurrentView();
		
		super.onResume();

		// Only on the first resume, the default store opens through runOnUiThread, which runs at
		// once when already on the UI thread, and MainRefreshRunnable starts on a new background
		// thread.
		if(this.resumedOnce == false){
			this.resumedOnce = true;
			this.runOnUiThread(new OpenDefaultStoreRunnable(this));
			(new Thread(new MainRefreshRunnable(MainActivity.this))).start();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A language change restarts the activity with the same intent so the new locale is
		// applied.
		if(key.equals("pref_language")){
			Intent mStartActivity = getIntent();
			finish();
			startActivity(mStartActivity);
		}		
	}
}
