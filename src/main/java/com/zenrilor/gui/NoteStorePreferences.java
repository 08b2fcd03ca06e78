/*
 * Settings screen for one note store, whose path arrives as the storeFile intent extra and is
 * reopened through NoteManager in each handler. onCreate fills summaries with the store's name,
 * note count, folder count and version, and attaches listeners. onResume fills the multi-select
 * cloud list with every account, checking those the store already syncs with. Choosing accounts
 * sets the store's sync targets and requests store folders on them; clicks start file import,
 * forced upload or download, backup, trash emptying, orphan repair or cache clearing. Imported
 * files come back through onActivityResult under REQUEST_CODE.
 */
package com.zenrilor.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.zenrilor.R;
import com.zenrilor.gui.widget.MultiIconListPreference;
import com.zenrilor.note.core.BackendDescriptor;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteCategory;
import com.zenrilor.note.core.NoteDatabase;
import com.zenrilor.note.core.NoteImporter;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.note.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/********
 * 当前笔记本的设置对话框。
 ************************************************************************************/
public class NoteStorePreferences extends PreferenceActivity 
								  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	//文件选择的请求码
	private static final int REQUEST_CODE = 6384;
	
	SharedPreferences preferences = null;
	PreferenceScreen preferenceScreen = null;
	
	
	private String storeFile = null;
	/**
	 * Created in onCreate and passed to the request manager for forced upload and download.
	 */
	private com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener syncCallback = null;
	
    //文件选择完成后，就回到这个
    @Override 
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE results are handled here; every result still reaches super afterwards.
        switch (requestCode) {
        case REQUEST_CODE:
            // If the file selection was successful
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Get the URI of the selected file
                    final Uri uri = data.getData();
                    Log.i("File_Choose", "Uri = " + uri.toString());
                    try {
                        // Get the file path from the URI
                    	String path=FileUtils.getPath(this, uri);
                		int count = NoteImporter.importFile(path, 
                			NoteManager.getInstance().getCurrentCategory());
                		// When no notes are imported nothing is shown; any exception during import
                		// is only logged.
                		if (count>0) {
		            		Toast toast = Toast.makeText(NoteStorePreferences.this, 
		            				String.format(getResources().getString(R.string.toastNotesImported), count), 
		            				Toast.LENGTH_SHORT);
				            toast.show();
                		    //如果有导入，通知一下Main，以便更新界面
                			MainActivity.getInstance().reloadCurrentItems();
                		}
                    } catch (Exception e) {
                        Log.e("FileSelectorTestActivity", "File select error", e);
                    }
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.notestore_preferences);
		preferenceScreen = getPreferenceScreen();
		storeFile = getIntent().getStringExtra("storeFile");
		
		// If the store cannot be opened, the summaries keep their resource defaults, but the
		// listeners below are still attached.
		NoteStore store = NoteManager.getInstance().openStore(storeFile);
		if (store!=null) {
			//设置当前对话框的标题NoteStore的名字
	        Preference pl = (Preference) 
	        	preferenceScreen.findPreference("StoreName");
	        pl.setSummary(store.getRootName());
	        
	        //设置当前对话框的标题NoteStore的笔记数量
	        pl = preferenceScreen.findPreference("StoreNotes");
	        pl.setSummary(String.format(
	        		getResources().getString(
	        				R.string.storeNotesTitle), store.countNotes()));
	
	        //设置当前对话框的标题NoteStore的文件夹数量
	        pl = preferenceScreen.findPreference("StoreCategory");
	        // The folder count is the size of the list returned by getAllCategories.
	        List<NoteCategory> catList = store.getAllCategories();
	        pl.setSummary(String.format(
	        		getResources().getString(
	        				R.string.storeCategoryTitle), catList.size()));	        
	        
	        //设置当前对话框的标题NoteStore的版本号
	        pl = preferenceScreen.findPreference("StoreVerNum");
	        pl.setSummary(String.format(
	        		getResources().getString(
	        				R.string.storeVerNumTitle), store.getSetting("store_ver")));	        
		}
		
        //实现对话框响应。例如导入文件
		Preference updatePref = (Preference) preferenceScreen.findPreference("forceUploadPref");
		// Each of these click preferences routes to onPreferenceClick, which dispatches on the
		// preference key.
		updatePref.setOnPreferenceClickListener(this);
		updatePref = (Preference) preferenceScreen.findPreference("forceDownloadPref");
		updatePref.setOnPreferenceClickListener(this);
		updatePref = (Preference) preferenceScreen.findPreference("ImportFile");
		updatePref.setOnPreferenceClickListener(this);
		updatePref = (Preference) preferenceScreen.findPreference("BackupStore");
		updatePref.setOnPreferenceClickListener(this);
		updatePref = (Preference) preferenceScreen.findPreference("EmptyTrash");
		updatePref.setOnPreferenceClickListener(this);
		updatePref = (Preference) preferenceScreen.findPreference("RecoveryStore");
		updatePref.setOnPreferenceClickListener(this);
		updatePref = (Preference) preferenceScreen.findPreference("SlimStore");
		updatePref.setOnPreferenceClickListener(this);
		// Changes to the cloud account multi-select list go to onPreferenceChange.
		MultiIconListPreference pref = (MultiIconListPreference) preferenceScreen.findPreference("addlistPref");
		pref.setOnPreferenceChangeListener(this);
		syncCallback = new RefreshRequestListener(this);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;
		if (preference.getKey().compareTo("editTextPref")==0) {
			String newStringValue = String.valueOf((String) newValue);
	        EditTextPreference pref = (EditTextPreference)
	        		preferenceScreen.findPreference("editTextPref");
	        pref.setText(newStringValue);
	        result = true;
		} else if (preference.getKey().compareTo("addlistPref")==0) {
			String newStringValue = String.valueOf((String) newValue);
			// The multi-select value arrives as one string; splitting it on the separator yields
			// one account name per choice. Names with no matching cloud storage are skipped.
			String[] cloudStores = newStringValue.split("X0X8XOX8X0X");
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null && cloudStores.length>0) {
				List<CloudProvider > newSyncList = new ArrayList<CloudProvider>();
				CloudStorageManager storeManager = CloudStorageManager.getInstance();
				for (String cloudSr : cloudStores)
				{
					Log.d("add YCloudStorage", cloudSr+"=>"+store.getStorePath());
					CloudProvider syncTo = storeManager.getCloudStorage(cloudSr);
					if (syncTo!=null) {
						newSyncList.add(syncTo);
					}
				}
				// The resolved providers are handed to the store as its new sync list.
				store.setDirtyNotes(newSyncList);
				
		        //为新的同步点建立笔记本目录
		        YNoteRequestManager requestManager = 
		        		YNoteRequestManager.getInstance(getApplicationContext());
				String notePath = store.getRootName();
				for (CloudProvider provider : newSyncList)
				{
					// Requests a folder for the store's root name on each selected provider.
					requestManager.createStoreFolders(provider.getDisplayName(), notePath);
				}
			}
			result = true;
		}
		
		return result;
	}
	
	//各个功能点击的处理
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Dispatch is by key, and every click returns true whether or not a branch matched.
		if (preference.getKey().compareTo("ImportFile")==0) {
            // Use the GET_CONTENT intent from the utility class
            Intent target = FileUtils.createGetContentIntent();
            // Create the chooser Intent
            Intent intent = Intent.createChooser(
                    target, getString(R.string.chooser_title));
            try {
                // If no app can handle the chooser, the exception is caught and the click does
                // nothing.
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
            }		
        } else if (preference.getKey().compareTo("forceUploadPref")==0) {
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null) {
				// A forced sync needs at least one storage; otherwise only a warning toast is
				// shown.
				if (store.getSyncManager()==null || 
					store.getSyncManager().getStorages().size() <=0 ) {
					Toast.makeText(NoteStorePreferences.this, 
							R.string.toastWarningNoStorage, 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NoteStorePreferences.this, 
							R.string.toastNotesSynching, 
							Toast.LENGTH_LONG).show();
					MainActivity.getInstance().refreshListOnUiThread();
		            YNoteRequestManager requestManager = 
		            		YNoteRequestManager.getInstance(getApplicationContext());
					// Upload goes through the request manager's openStore and download, in the
					// next branch, through closeStore; both report to syncCallback.
					requestManager.openStore(storeFile,syncCallback);
				}
			}
        } else if (preference.getKey().compareTo("forceDownloadPref")==0) {
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null) {
				if (store.getSyncManager()==null || 
					store.getSyncManager().getStorages().size() <=0 ) {
					Toast.makeText(NoteStorePreferences.this, 
							R.string.toastWarningNoStorage, 
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NoteStorePreferences.this, 
							R.string.toastNotesSynching, 
							Toast.LENGTH_LONG).show();
					MainActivity.getInstance().refreshListOnUiThread();
		            YNoteRequestManager requestManager = 
		            		YNoteRequestManager.getInstance(getApplicationContext());
		            requestManager.closeStore(storeFile,syncCallback);
				}
			}
        } else if (preference.getKey().compareTo("BackupStore")==0) {
			NoteStore noteStore = NoteManager.getInstance().openStore(storeFile);
			if (noteStore!=null) {
				Log.d("noteStore", noteStore.getStorePath());
				// Derives the backup name from the store path. For example, /a/b/notes/index.yns
				// loses its 10-character /index.yns suffix to give /a/b/notes; the text after the
				// last slash then gives notes, so the backup folder is <external
				// storage>/ZenriLor/notes.
				String storeName = storeFile;
				if (storeName.endsWith("/index.yns")) {
					storeName = storeName.substring(0, storeName.length()-10);
				}
				if (storeName.lastIndexOf("/")>=0) {
					storeName = storeName.substring(storeName.lastIndexOf("/")+1);
				}
				String backupDir = android.os.Environment.getExternalStorageDirectory().getPath()+"/ZenriLor/"+storeName;
				new File(backupDir).mkdirs();
				// Copies the file of that name from NoteDatabase.dbDirectory into the backup
				// folder.
				Utils.copyFile(new File(NoteDatabase.dbDirectory + "/"+storeName), 
						new File(backupDir));
				Toast toast = Toast.makeText(NoteStorePreferences.this, 
						String.format(getResources().getString(R.string.toastNotesBackup), backupDir), 
						Toast.LENGTH_SHORT);
				toast.show();
			}
			
        } else if (preference.getKey().compareTo("AddSnapshot")==0) {
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null && store.getSyncManager()!=null) {
				store.getSyncManager().getPendingTaskCount();
				Toast toast = Toast.makeText(NoteStorePreferences.this, 
						R.string.toastNotesNewVersion, 
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if (preference.getKey().compareTo("EmptyTrash")==0) {
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null) {
				// The store's trash is emptied here, while the attachment cleanup below runs even
				// when the store did not open.
				store.emptyTrash();
				Toast toast = Toast.makeText(NoteStorePreferences.this, 
						R.string.toastCleanFinished, 
						Toast.LENGTH_SHORT);
				toast.show();
				//界面不刷新
			}
			//删除所有附件
			File[] attachments = new File("/sdcard/ZenriLor/attachments/").listFiles();
			if (attachments != null) {
				for (File f : attachments) {
					if (f.isFile())  {
						f.delete();
					}
				}
			}
		} else if (preference.getKey().compareTo("RecoveryStore")==0) {
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null) {
				// After orphans are repaired, MainActivity rebuilds its category tree and reloads
				// its item list.
				store.fixOrphans();
				Toast toast = Toast.makeText(NoteStorePreferences.this, 
						R.string.toastCleanFinished, 
						Toast.LENGTH_SHORT);
				toast.show();
				MainActivity.getInstance().refreshCategoryTree();
				MainActivity.getInstance().reloadCurrentItems();
			}
		} else if (preference.getKey().compareTo("SlimStore")==0) {
			NoteStore store = NoteManager.getInstance().openStore(storeFile);
			if (store!=null) {
				store.clearCache();
				Toast toast = Toast.makeText(NoteStorePreferences.this, 
						R.string.toastCleanFinished, 
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
    	
    	return true;
	}
	
	/**
	 * 设置当前对话框的可以选择的云同步点
	 */
	@Override
	protected void onResume() {
        // Rebuilt on every resume, so the list reflects the current set of accounts. Each account
        // gets the same drawer icon and its display name as its label.
        MultiIconListPreference pref = (MultiIconListPreference) 
        			preferenceScreen.findPreference("addlistPref");
        CloudStorageManager storeManager = CloudStorageManager.getInstance();
        CharSequence[] entries = new CharSequence[storeManager.getAccounts().size()];
        int[] iconList = new int[storeManager.getAccounts().size()];
        String[] entryValues = new String[storeManager.getAccounts().size()];
        int index = 0;
        for (BackendDescriptor account : (Collection<BackendDescriptor>) storeManager.getAccounts()) {
        	iconList[index] = R.drawable.ic_drawer;
	        entries[index] = account.displayName;
	        entryValues[index] = account.displayName;
	        index++; 
        }
        // All flags start false and stay that way when the store or its sync manager is missing.
        boolean[] checkedArray = new boolean[entries.length];
		NoteStore noteStore = NoteManager.getInstance().openStore(storeFile);
        if (noteStore!=null && noteStore.getSyncManager()!=null) {
        	List<CloudProvider > syncList = null;
        	syncList = noteStore.getSyncManager().getStorages();
        	for (int i=0; i<entryValues.length; i++)
        	{
	        	String entry = entryValues[i];
	        	checkedArray[i] = false;
	        	for (CloudProvider storage : syncList)
	        	{
	        		// Matching is by display name: an entry is checked when any of the store's
	        		// storages has the same display name.
	        		if (storage.getSetting().displayName.compareTo(entry)==0) {
	        			checkedArray[i] = true;
	        			break;
	        		}
	        	}
        	}
        }
        pref.setEntryIcons(iconList);
        pref.setEntries(entries);
        // The labels also serve as values, and the labels are display names, so onPreferenceChange
        // receives display names.
        pref.setEntryValues(entries);
        pref.setCheckedItems(checkedArray);
		// super.onResume runs only after the list has been filled.
		super.onResume();
	}
	
}
