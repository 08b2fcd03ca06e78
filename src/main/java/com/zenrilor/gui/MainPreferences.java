/*
 * Builds the settings screen from the preferences XML and handles the clicks and changes it
 * registers through two listener methods, each of which dispatches on the preference key. A local
 * note store is a subfolder of the app's NoteStore directory that holds an index.yns file.
 * populateStoreLists feeds those names, plus cloud store folders without a local copy, into three
 * list preferences, and it runs again after a store switch. Binding a cloud storage takes two
 * steps: onPreferenceChange requests a request token and keeps the provider in
 * pendingCloudProvider, and the next onResume requests the access token with the listener built at
 * the end of onCreate. The about, contribute and change log entries show localized HTML assets in
 * dialogs.
 */
package com.zenrilor.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.zenrilor.R;
import com.zenrilor.gui.widget.CloudStorageListView;
import com.zenrilor.gui.widget.IconListPreference;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;
import com.zenrilor.note.core.NoteDatabase;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;
import com.zenrilor.note.core.TaggedValue;
import com.zenrilor.note.core.net.YNoteRequestManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the activity and as both listeners at once. onCreate registers this object on each
 * interactive preference, so each listener method returns true for the keys it handles and false
 * for any other key.
 */
public class MainPreferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Default shared preferences, set in onCreate. The code reads lastUser from it to tell whether
	 * someone is signed in.
	 */
	SharedPreferences prefs = null;
	/**
	 * Root preference screen, set in onCreate. Every findPreference lookup goes through it, so it
	 * must be set before populateStoreLists or onResume runs.
	 */
	PreferenceScreen screen = null;

	/**
	 * Receives the results of the OAuth token requests for cloud binding. It is passed to both the
	 * request-token call and the later access-token call.
	 */
	private com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener requestListener = null;
	/**
	 * Provider waiting for its access-token step. It is set when a non-WebDAV storage is picked,
	 * and the next onResume uses it and clears it.
	 */
	private CloudProvider pendingCloudProvider = null;

	/**
	 * Holds "v" plus the package version name. It stays empty if the package info cannot be read.
	 */
	String versionName = "";

	/**
	 * Fills the local store list, the delete list and the list of cloud
	 * stores that have no local copy yet. The current store is marked.
	 */
	final void populateStoreLists() {
		ListPreference listPreference;
		CharSequence[] entries;
		File storeFile;
		File file;
		boolean foundFile;
		int i;
		NoteStore nstore;
		String currentStoreName = "";

		listPreference = (ListPreference) screen
				.findPreference("switch_notestore");
		listPreference.setOnPreferenceChangeListener(this);

		List<String> fList = new ArrayList<String>();

		// Each subfolder of files/NoteStore that contains index.yns counts as one local store,
		// named after the folder; folders without that index are skipped.
		storeFile = new File(this.getFilesDir(), "NoteStore");
		if (storeFile.exists()) {
			for (File f : storeFile.listFiles()) {
				if (f.isDirectory() == true) {
					file = new File(f.getAbsolutePath() + "/index.yns");
					if (file.exists() == true)
						fList.add(f.getName());
				}
			}
		}

		// With no open store the current name stays empty, so no entry gets the current marker.
		nstore = NoteManager.getInstance().getCurrentStore();
		if (nstore != null)
			currentStoreName = nstore.getRootName();

		entries = new CharSequence[fList.size()];
		for (i = 0; i < fList.size(); i++) {
			// The current store is matched ignoring case and gets the currentfix suffix appended.
			// The marked text also serves as the entry value, which is how onPreferenceChange
			// later recognizes the current store and refuses it.
			if (fList.get(i).compareToIgnoreCase(currentStoreName) == 0) {
				entries[i] = fList.get(i)
						+ getResources().getString(R.string.pref_storefile_currentfix);
			} else
				entries[i] = fList.get(i);
		}

		// The same strings are used as labels and as values, so the selected value is the store
		// name, possibly with the marker.
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entries);

		listPreference = (ListPreference) screen
				.findPreference("DestoryStore");
		// The delete list reuses the same array, so it shows exactly the local stores with the
		// same marker.
		listPreference.setEntries(entries);
		listPreference.setEntryValues(entries);

		List<String> cloudList = new ArrayList<String>();

		listPreference = (ListPreference) screen
				.findPreference("switch_notestore_cloud");
		CloudStorageManager csm = CloudStorageManager.getInstance();

		// If getStoreDatas returns null, the loop condition fails at once and the cloud list stays
		// empty.
		JSONArray cloudFiles = csm.getStoreDatas();
		for (i = 0; cloudFiles != null && i < cloudFiles.length(); i++) {

			Object jobj = null;

			try {
				// If get throws, jobj stays null and the instanceof check skips that element.
				jobj = cloudFiles.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jobj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) jobj;

				// Only JSON objects that have a folder field are considered; every other element
				// is ignored.
				if (jsonObj.has("folder")) {

					String filename = "";
					try {
						filename = jsonObj.get("folder").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// keep only the last path segment
					if (filename.endsWith("/") == true)
						filename = filename.substring(0, filename.length() - 1);
					// Example: "a/b/store/" first loses the trailing slash, then each leading
					// segment up to a slash, leaving "store".
					while (filename.indexOf("/") >= 0)
						filename = filename.substring(filename.indexOf("/") + 1);

					foundFile = false;
					// Cloud names are compared with local names exactly and case-sensitively,
					// unlike the case-insensitive check for the current store. A cloud folder that
					// matches a local store is left out of the cloud list.
					for (String name : fList) {
						if (filename.compareTo(name) == 0) {
							foundFile = true;
							break;
						}
					}

					if (foundFile == false)
						cloudList.add(filename);
				}
			}
		}

		entries = new CharSequence[cloudList.size()];
		for (i = 0; i < cloudList.size(); i++) {
			if (cloudList.get(i).compareToIgnoreCase(currentStoreName) == 0) {
				entries[i] = cloudList.get(i)
						+ getResources().getString(R.string.pref_storefile_currentfix);
			} else
				entries[i] = cloudList.get(i);
		}

		listPreference.setEntries(entries);
		listPreference.setEntryValues(entries);
	}

	/**
	 * Turns off auto sync, removes the saved user name and password, and then opens LoginActivity.
	 * It does not finish this activity.
	 */
	private void logout() {
		// signout
		NoteManager.getInstance().setAutoSync(false);

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.remove("lastUser");
		editor.remove("lastUserPasswd");
		// commit writes synchronously, so the credentials are already removed when LoginActivity
		// starts.
		editor.commit();

		Intent settingsActivity = new Intent(getApplicationContext(),
				LoginActivity.class);
		startActivity(settingsActivity);
	}

	/**
	 * Shows an HTML asset in a WebView inside a dialog. The contribute and change log dialogs
	 * follow the same pattern with a different title, file prefix and close listener.
	 */
	private void showAboutDialog() {
		int i;
		boolean foundFile;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pref_about_zenrilor);
		WebView wv = new WebView(this);
		builder.setView(wv);

		builder.setNegativeButton("OK",
				new AboutDialogCloseListener(this));

		// prefer a localized asset, fall back to the default one
		Locale current = Locale.getDefault();
		// Locale en_US gives "about_zenrilor.en_US.htm". It is matched case-insensitively against
		// top-level asset names. If none matches or the listing fails, the default page is used.
		String fileName = "about_zenrilor." + current.getLanguage() + "_"
				+ current.getCountry() + ".htm";

		foundFile = false;
		try {
			// If listing the assets fails or finds no match, foundFile stays false and the default
			// page is loaded instead.
			String files[] = this.getAssets().list("");
			if (files != null && files.length > 0) {
				for (i = 0; i < files.length; i++) {
					if (fileName.compareToIgnoreCase(files[i]) == 0) {
						foundFile = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (foundFile == false)
			fileName = "about_zenrilor.htm";

		wv.loadUrl("file:///android_asset/" + fileName);
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Uses the same lookup as the about dialog, with the contribute prefix. For example, an fr_FR
	 * locale tries contribute.fr_FR.htm and falls back to contribute.htm.
	 */
	private void showContributeDialog() {
		int i;
		boolean foundFile;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pref_contribute_app);
		WebView wv = new WebView(this);
		builder.setView(wv);

		builder.setNegativeButton("OK",
				new ContributeDialogCloseListener(this));

		Locale current = Locale.getDefault();
		String fileName = "contribute." + current.getLanguage() + "_"
				+ current.getCountry() + ".htm";

		foundFile = false;
		try {
			String files[] = this.getAssets().list("");
			if (files != null && files.length > 0) {
				for (i = 0; i < files.length; i++) {
					if (fileName.compareToIgnoreCase(files[i]) == 0) {
						foundFile = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (foundFile == false)
			fileName = "contribute.htm";

		wv.loadUrl("file:///android_asset/" + fileName);
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Uses the same asset lookup with the change_log prefix. An IOException from the listing is
	 * printed, and then the default change_log.htm is shown.
	 */
	private void showChangeLogDialog() {
		int i;
		boolean foundFile;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pref_change_log);
		WebView wv = new WebView(this);
		builder.setView(wv);

		builder.setNegativeButton("OK", new ChangeLogDialogCloseListener(this));

		Locale current = Locale.getDefault();
		String fileName = "change_log." + current.getLanguage() + "_"
				+ current.getCountry() + ".htm";

		foundFile = false;
		try {
			String files[] = this.getAssets().list("");
			if (files != null && files.length > 0) {
				for (i = 0; i < files.length; i++) {
					if (fileName.compareToIgnoreCase(files[i]) == 0) {
						foundFile = true;
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (foundFile == false)
			fileName = "change_log.htm";

		wv.loadUrl("file:///android_asset/" + fileName);
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Inflates the preferences, caches prefs and screen, and registers this object as listener.
	 * Keys looked up without a null check must exist in the XML, or a NullPointerException
	 * follows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		screen = getPreferenceScreen();

		Preference preference = screen.findPreference("account_name");
		preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("new_notestore");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		// The casts here and below assume the XML declares these keys with these preference types;
		// otherwise a ClassCastException is thrown.
		CheckBoxPreference checkboxPreference = (CheckBoxPreference) screen
				.findPreference("auto_sync");
		checkboxPreference.setOnPreferenceChangeListener(this);

		preference = screen.findPreference("ImportStore");
		preference.setOnPreferenceClickListener(this);

		ListPreference listPreference = (ListPreference) screen
				.findPreference("switch_notestore");
		listPreference.setOnPreferenceChangeListener(this);

		listPreference = (ListPreference) screen
				.findPreference("switch_notestore_cloud");
		listPreference.setOnPreferenceChangeListener(this);

		listPreference = (ListPreference) screen
				.findPreference("DestoryStore");
		listPreference.setOnPreferenceChangeListener(this);

		IconListPreference configPreference = (IconListPreference) screen
				.findPreference("newlistPref");
		configPreference.setOnPreferenceChangeListener(this);

		CloudStorageManager suManager = CloudStorageManager.getInstance();
		// listStorages is called three times. The two arrays and the loop rely on it returning a
		// list of the same size each time.
		CharSequence[] entries = new CharSequence[suManager.listStorages()
				.size()];
		int[] drawables = new int[suManager.listStorages().size()];
		int index = 0;

		for (TaggedValue st : suManager.listStorages()) {
			// For each TaggedValue, its count fills the icon array and its text serves as both
			// label and value. That text is what createStorage later receives as the provider
			// name.
			drawables[index] = st.count;
			entries[index] = st.text;
			index++;
		}
		configPreference.setEntryIcons(drawables);
		configPreference.setEntries(entries);
		configPreference.setEntryValues(entries);
		preference = screen.findPreference("configlistPref");
		preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("refresh_profile");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("about_zenrilor");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("zenrilor_manual");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("change_log");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("about_feedback");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("rate_app");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		preference = screen.findPreference("check_ver");
		if (preference != null) {
			preference.setOnPreferenceClickListener(this);
			PackageInfo pInfo = null;

			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			if (pInfo != null)
				versionName = "v" + pInfo.versionName;

			// The title resource is a format string; its placeholder is filled with versionName,
			// which may be empty.
			preference.setTitle(String.format(getResources().getString(
					R.string.pref_about_check_ver), versionName));
		}
		preference = screen.findPreference("contribute_app");
		if (preference != null)
			preference.setOnPreferenceClickListener(this);

		// requestListener is still null here. It is needed only later, by cloud binding.
		this.populateStoreLists();

		requestListener = new CloudStorageRequestListener(this);

	}

	/**
	 * Dispatches on the preference key. Returning true lets the framework store the new value;
	 * returning false for unhandled keys leaves the value unchanged.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().compareTo("auto_sync") == 0) {
			// A value that is not a Boolean is treated as false.
			Boolean val = false;
			if (newValue instanceof Boolean) {
				val = (Boolean) newValue;
			}

			screen.findPreference("auto_sync");

			// to save auto_sync setting
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// The value is also written explicitly, and then periodic sync is switched to match
			// it.
			editor.putBoolean("auto_sync", val);
			editor.commit();

			NoteManager.getInstance().setPeriodicSync(val.booleanValue());

			return true;
		} else if (preference.getKey().compareTo("switch_notestore") == 0) {
			// A selection that carries the currentfix suffix is the open store and is refused.
			// indexOf > 0 requires the suffix to follow at least one character of the name.
			if (newValue.toString().indexOf(
					getResources().getString(
							R.string.pref_storefile_currentfix)) > 0) {
				Toast.makeText(this,
						R.string.pref_org_failed_same_store_toast,
						Toast.LENGTH_SHORT).show();

			} else {
				// The open store, if any, is closed before MainActivity opens the chosen one by
				// name. The lists are then rebuilt so the marker moves to the new store.
				NoteStore st = NoteManager.getInstance().getCurrentStore();
				if (st != null) {
					NoteManager.getInstance().closeStore(st);
				}
				Toast.makeText(
						this,
						String.format(
								getResources()
										.getString(
												R.string.pref_open_failed_existed_store_toast),
								newValue.toString()), Toast.LENGTH_SHORT)
						.show();
				MainActivity m = MainActivity.getInstance();

				m.openStoreFile(newValue.toString());
				populateStoreLists();
				Toast.makeText(
						this,
						String.format(getResources().getString(
								R.string.selected_store_failed_toast),
								newValue.toString()), Toast.LENGTH_SHORT)
						.show();

			}

			return true;
		} else if (preference.getKey().compareTo("DestoryStore") == 0) {
			if (newValue.toString().indexOf(
					getResources().getString(
							R.string.pref_storefile_currentfix)) > 0) {
				Toast.makeText(this,
						R.string.pref_failed_delete_current_store_toast,
						Toast.LENGTH_SHORT).show();

			} else {
				// The chosen name goes to DeleteFileClickListener, which is attached to the OK
				// button, so nothing happens unless the user confirms.
				final String notestorename = newValue.toString();
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);

				deleteDialog.setTitle(R.string.pref_destorynotestore);

				LayoutInflater li = getLayoutInflater();
				View promptsView = li.inflate(R.layout.dialog_text, null);
				deleteDialog.setView(promptsView);

				// If the dialog_text layout has no DialogTV, the message is not set and the dialog
				// still shows.
				TextView tv = (TextView) promptsView.findViewById(R.id.DialogTV);
				if (tv != null)
					tv.setText(R.string.pref_delete_notestore_message);

				deleteDialog.setPositiveButton("OK", new DeleteFileClickListener(this, notestorename));

				deleteDialog.setNegativeButton(R.string.share_menu_send_cancel,
						new DeleteStoreCancelListener(this));

				Dialog saveDialog = deleteDialog.create();
				saveDialog.show();

			}

			return true;
		} else if (preference.getKey().compareTo("switch_notestore_cloud") == 0) {
			if (newValue.toString().indexOf("(current)") > 0) {
				Toast.makeText(this, R.string.pref_failed_delete_current_store_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				String storename = newValue.toString();
				// A downloaded store goes under NoteDatabase.dbDirectory, in a folder named after
				// the store.
				String localDbPath = NoteDatabase.dbDirectory + "/"
						+ newValue.toString();

				// Empty or one-character names are refused with the invalid-selection toast.
				if (storename.length() > 1) {
					Toast.makeText(
							this,
							String.format(
									getResources()
											.getString(
													R.string.pref_add_local_store_begin_download_toast),
									newValue.toString()), Toast.LENGTH_LONG)
							.show();
					MainActivity m = MainActivity.getInstance();
					m.refreshStore();
					YNoteRequestManager rsm = YNoteRequestManager.getInstance(getApplicationContext());
					// Results arrive later through MainPreferencesCallback. The toasts after this
					// call are shown right away, not when the download ends.
					rsm.addLocalStore(storename, localDbPath,
							new MainPreferencesCallback(this));

					Toast.makeText(this,
							R.string.pref_add_local_store_complete_toast,
							Toast.LENGTH_LONG).show();
					Toast.makeText(this,
							R.string.pref_add_local_store_complete_toast,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							this,
							String.format(
									getResources()
											.getString(
													R.string.pref_invalid_local_store_selection_toast),
									newValue.toString()), Toast.LENGTH_SHORT)
							.show();
				}
			}
			return true;
		} else if (preference.getKey().compareTo("newlistPref") == 0) {
			// bind a new cloud storage; WebDAV needs no access token step on resume
			pendingCloudProvider = null;
			CloudStorageManager suManager = CloudStorageManager.getInstance();

			// If createStorage returns null, no token is requested, but the change is still
			// reported as handled.
			CloudProvider su = suManager.createStorage(newValue.toString());
			if (su != null) {
				if (CloudProvider.CLOUD_WEBDAV.compareToIgnoreCase(newValue.toString()) != 0)
					pendingCloudProvider = su;

				// Math.random() * 100 rounded gives 0 to 100, so the display name is the provider
				// name plus a number in that range, for example the provider name followed by
				// "42".
				String vstr = "" + (int) Math.round(Math.random() * 100.0);
				su.setDisplayName(su.getProvider() + vstr);

				// WebDAV storages still make this call, but they are not kept for the access-token
				// step in onResume.
				su.requestOauthRequesttoken(this, requestListener);
			}

			return true;
		}

		return false;
	}

	/**
	 * Uses the same key dispatch for clicks; returning true marks the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().compareTo("account_name") == 0) {
			// not logged in: go to the login screen
			String user = prefs.getString("lastUser", "");
			// A click on the account entry acts only when nobody is signed in. A signed-in user's
			// click does nothing, but it is still consumed.
			if (user == null || user.length() <= 0) {
				logout();
			}
			return true;
		} else if (preference.getKey().compareTo("change_account") == 0) {
			logout();
			return true;
		} else if (preference.getKey().compareTo("refresh_profile") == 0) {
			// refresh profile
			String user = prefs.getString("lastUser", "");
			// With a saved user, loadProfileFromCloud is started and a toast is shown. Without
			// one, the click falls back to logout and the login screen.
			if (user != null && user.length() > 0) {
				CloudStorageManager csm = CloudStorageManager.getInstance();
				csm.loadProfileFromCloud();
				Toast.makeText(this, R.string.profile_load_begin_toast, Toast.LENGTH_SHORT).show();
			} else {
				// signout
				logout();
			}
			return true;
		} else if (preference.getKey().compareTo("new_notestore") == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pref_create_notestore);

			LayoutInflater li = getLayoutInflater();
			View promptsView = li.inflate(R.layout.edit_dialog_home_note, null);
			builder.setView(promptsView);

			// If the layout has no DialogET, et is null and is still passed to
			// CreateStoreClickListener.
			EditText et = (EditText) promptsView.findViewById(R.id.DialogET);
			if (et != null) {
				et.requestFocus();
			}
			builder.setPositiveButton("OK", new CreateStoreClickListener(this, et));

			builder.setNegativeButton(R.string.msg_cancel,
					new CreateStoreCancelListener(this));

			Dialog saveDialog = builder.create();
			saveDialog.show();

			return true;

		} else if (preference.getKey().compareTo("ImportStore") == 0) {

			ImportNoteListener importListener = new ImportNoteListener(this);

			FileChooserDialog fileDialog;

			fileDialog = new FileChooserDialog(this);

			fileDialog.addListener(importListener);

			// Folder mode makes the chooser return a directory rather than a single file for
			// import.
			fileDialog.setFolderMode(true);

			fileDialog.show();

			return true;
		} else if (preference.getKey().compareTo("about_zenrilor") == 0) {
			showAboutDialog();
			return true;
		} else if (preference.getKey().compareTo("zenrilor_manual") == 0) {
			Intent manualActivity = new Intent(getApplicationContext(),
					ManualActivity.class);
			startActivity(manualActivity);
			return true;
		} else if (preference.getKey().compareTo("change_log") == 0) {
			showChangeLogDialog();
			return true;
		} else if (preference.getKey().compareTo("rate_app") == 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market: URI is opened by whatever app handles ACTION_VIEW for it. startActivity
			// throws ActivityNotFoundException if no app does.
			intent.setData(Uri.parse("market://details?id=com.zenrilor"));
			startActivity(intent);
			return true;
		} else if (preference.getKey().compareTo("check_ver") == 0) {

			PackageInfo pInfo = null;

			try {
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// versionName is refreshed before the check starts. The result comes back through
			// UpdateCheckRequestListener.
			if (pInfo != null)
				versionName = "v" + pInfo.versionName;
			YNoteRequestManager rsm = YNoteRequestManager.getInstance(getApplicationContext());

			rsm.checkVersion(new UpdateCheckRequestListener(this));
			return true;
		} else if (preference.getKey().compareTo("contribute_app") == 0) {
			showContributeDialog();
			return true;
		} else if (preference.getKey().compareTo("about_feedback") == 0) {
			// Send feedback.
			Intent settingsActivity = new Intent(this, FeedbackActivity.class);
			startActivity(settingsActivity);
			return true;
		} else if (preference.getKey().compareTo("configlistPref") == 0) {
			// With no bound storage, a toast is shown instead of opening the storage list.
			if (CloudStorageManager.getInstance().getStorageList().size() <= 0) {
				Toast.makeText(this, R.string.pref_no_binding_toast, Toast.LENGTH_SHORT).show();
			} else {
				Intent settingsActivity = new Intent(getApplicationContext(),
						CloudStorageListView.class);
				startActivity(settingsActivity);
			}
			return true;
		}

		return false;
	}

	/**
	 * Runs on each return to this screen. It refreshes the account summary and the change_account
	 * state, then finishes any pending cloud binding.
	 */
	@Override
	protected void onResume() {
		Preference preference = screen.findPreference("account_name");
		String user = prefs.getString("lastUser", "");
		// A user name made only of whitespace counts as signed out here, while the click handlers
		// check only its length.
		if (user == null || user.trim().length() <= 0) {
			// do - not logged in
			preference.setSummary(R.string.setting_no_login_prompt);
			preference = screen.findPreference("change_account");
			if (preference != null)
				preference.setEnabled(false);

		} else {
			// do - logged in successfully
			preference.setSummary(user);
			preference = screen.findPreference("change_account");
			if (preference != null) {
				preference.setEnabled(true);
				preference.setOnPreferenceClickListener(this);
			}
		}

		// finish a pending cloud binding after returning from the authorization page
		if (pendingCloudProvider != null) {
			// A provider whose display name is null or empty gets a fresh name, the provider name
			// plus a number, before the access-token request.
			if (pendingCloudProvider.getDisplayName() == null
					|| pendingCloudProvider.getDisplayName().isEmpty() == true) {
				String vstr = "" + (int) Math.round(Math.random() * 100.0);
				pendingCloudProvider.setDisplayName(pendingCloudProvider.getProvider()
						+ vstr);
			}

			pendingCloudProvider.requestOauthAccesstoken(requestListener);
			// Cleared right after the request, so a later resume does not request the token again.
			pendingCloudProvider = null;
		}

		super.onResume();
	}
}
