/*
 * Keeps the user's cloud accounts and store configs in memory and mirrors them to the account
 * server as one profile JSON. saveProfile rebuilds that JSON on top of the last copy and uploads
 * it, and bindStorage, removeStorage and saveStoreData each end by calling it. Providers are built
 * lazily from descriptors. All requests take their context from getContext, so attachContext or
 * NoteManager.context must be set first.
 */
package com.zenrilor.note.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrilor.R;
import com.zenrilor.note.box.YBoxStorage;
import com.zenrilor.note.core.net.YNoteRequestManager;
import com.zenrilor.note.dropbox.YDropboxStorage;
import com.zenrilor.note.sybedor.YSybedorStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's cloud accounts and per-store sync configs, kept in the profile on the account server:
 * {"CloundStorage":[account...], "storeList":[config...]}. Single instance.
 */
public final class CloudStorageManager {
	/**
	 * Created lazily under the class lock in getInstance; one manager serves the whole process.
	 */
	private static CloudStorageManager instance = null;

	Context context = null;

	/**
	 * ETag of the last profile applied; "" loads the profile unconditionally.
	 */
	String syncState = "";

	/**
	 * Store configs {uid, folder, default, storagelist}, one per synced store.
	 */
	JSONArray storeDatas = new JSONArray();

	/**
	 * The profile JSON as last loaded or saved.
	 */
	String userId = "";

	/**
	 * Accounts by display name.
	 */
	Map<String, BackendDescriptor> accounts = Collections.synchronizedMap(new LinkedHashMap<String, BackendDescriptor>());

	/**
	 * Set to "Profile Error" when a loaded profile did not parse.
	 */
	String pendingToken = "";

	private CloudStorageManager() {
	}

	public static synchronized CloudStorageManager getInstance() {
		if (instance == null)
			instance = new CloudStorageManager();
		return instance;
	}

	/**
	 * A null context keeps the earlier one; a non-null one replaces it for all later requests.
	 */
	public static CloudStorageManager attachContext(Context context) {
		CloudStorageManager manager = getInstance();
		if (context != null)
			manager.context = context;
		return manager;
	}

	private Context getContext() {
		return context != null ? context : NoteManager.context;
	}

	public void resetSyncState() {
		syncState = "";
	}

	/**
	 * Asks the account server for the profile of the kept user; a new one is applied and then all
	 * stores are flushed and synced.
	 */
	public void loadProfileFromCloud() {
		YNoteRequestManager rm = YNoteRequestManager.getInstance(getContext());
		// The current ETag goes with the request, and both callbacks get this manager and the same
		// request manager.
		rm.loadProfile(NoteManager.getLastUser(), NoteManager.getLastUserPasswd(), syncState,
				new ProfileLoadCallback(this, rm, new ProfileRequestCallback(this, rm)));
	}

	/**
	 * Writes the accounts and store configs into the profile and puts it on the account server.
	 */
	public void saveProfile() {
		JSONObject profile;
		try {
			// Starts from the last profile text so keys other than the two rewritten below
			// survive; empty or unparsable text gives a fresh empty object.
			profile = new JSONObject(userId);
		} catch (JSONException e) {
			profile = new JSONObject();
		}
		try {
			JSONArray list = new JSONArray();
			// Iterating a synchronizedMap view must hold the map's lock, or a concurrent put can
			// break the iteration.
			synchronized (accounts) {
				for (Iterator<BackendDescriptor> iter = accounts.values().iterator(); iter.hasNext();) {
					BackendDescriptor d = iter.next();
					JSONObject o = new JSONObject();
					// Key names differ from field names (token, refreshToken, secret, uid, name);
					// anything reading the profile back must use these.
					o.put("providerType", d.providerType);
					o.put("providerUrl", d.providerUrl);
					o.put("provider", d.provider);
					o.put("token", d.userToken);
					o.put("refreshToken", d.userRefreshToken);
					o.put("secret", d.userSecret);
					o.put("uid", d.userUid);
					o.put("name", d.displayName);
					list.put(o);
				}
			}
			profile.put("CloundStorage", list);
			profile.put("storeList", storeDatas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The in-memory copy is replaced before the upload, so it holds the change even if the
		// request then fails.
		userId = profile.toString();
		YNoteRequestManager.getInstance(getContext()).putProfile(userId, NoteManager.getLastUser(),
				NoteManager.getLastUserPasswd(), new NoOpRequestCallback(this));
	}

	/**
	 * Keeps a newly signed-in provider as an account and saves the profile.
	 */
	public void bindStorage(CloudProvider provider) {
		if (provider == null)
			return;
		BackendDescriptor d = provider.getSetting();
		// An unnamed account is keyed by its provider type, e.g. "Box", so a second unnamed Box
		// account replaces the first in the map.
		if (d.displayName == null || d.displayName.isEmpty())
			d.displayName = provider.getProvider();
		// Linking the live provider lets getCloudStorage return it without building another.
		d.cloudProvider = provider;
		accounts.put(d.displayName, d);
		Log.d("bindStorage", d.displayName);
		saveProfile();
	}

	/**
	 * Drops the account, unbinds it from the open stores and saves the profile.
	 */
	public void removeStorage(CloudProvider provider) {
		if (provider == null)
			return;
		synchronized (accounts) {
			for (Iterator<BackendDescriptor> iter = accounts.values().iterator(); iter.hasNext();) {
				BackendDescriptor d = iter.next();
				// Matches by identity or by display name, so a provider rebuilt from the same
				// descriptor still removes the entry.
				if (d.cloudProvider == provider || d.displayName.equals(provider.getDisplayName()))
					iter.remove();
			}
		}
		// A copy of the store list is iterated, so changes to NoteManager's list during the loop
		// cannot break the iterator.
		for (Iterator iter = new ArrayList(NoteManager.getInstance().getStores()).iterator(); iter.hasNext();) {
			((NoteStore) iter.next()).getSyncManager().removeStorage(provider);
		}
		saveProfile();
	}

	/**
	 * The providers of all accounts, in a new list.
	 */
	public List getStorageList() {
		List list = new ArrayList();
		List<String> names;
		synchronized (accounts) {
			// Names are copied under the lock and providers are fetched afterwards without it, so
			// making a provider never holds the map lock.
			names = new ArrayList<String>(accounts.keySet());
		}
		for (Iterator<String> iter = names.iterator(); iter.hasNext();) {
			CloudProvider provider = getCloudStorage(iter.next());
			// Accounts whose provider cannot be made are left out, so the list can be shorter than
			// the account count.
			if (provider != null)
				list.add(provider);
		}
		return list;
	}

	/**
	 * Provider types that can be bound: text is the type, count its icon.
	 */
	public List<TaggedValue> listStorages() {
		List<TaggedValue> list = new ArrayList<TaggedValue>();
		list.add(storageType("Dropbox", R.drawable.icon_dropbox));
		list.add(storageType("Box", R.drawable.icon_box));
		list.add(storageType("Sybedor", R.drawable.icon_sybedor));
		return list;
	}

	private static TaggedValue storageType(String type, int icon) {
		TaggedValue value = new TaggedValue();
		value.text = type;
		value.count = icon;
		return value;
	}

	/**
	 * A new, not yet signed-in provider of the given type, or null for an unknown type.
	 */
	public CloudProvider createStorage(String type) {
		Context ctx = getContext();
		// The application context is preferred, so a provider does not keep an Activity alive.
		if (ctx != null && ctx.getApplicationContext() != null)
			ctx = ctx.getApplicationContext();
		// Case is ignored: "box" and "BOX" both give a YBoxStorage.
		if ("Dropbox".equalsIgnoreCase(type))
			return new YDropboxStorage(ctx);
		if ("Box".equalsIgnoreCase(type))
			return new YBoxStorage(ctx);
		if ("Sybedor".equalsIgnoreCase(type))
			return new YSybedorStorage(ctx);
		Log.e("createStorage", "unknown storage type: " + type);
		return null;
	}

	/**
	 * The provider of the account with this display name, made from its descriptor on first use;
	 * null when there is no such account.
	 */
	public CloudProvider getCloudStorage(String displayName) {
		BackendDescriptor d = accounts.get(displayName);
		if (d == null)
			return null;
		// The null check and creation run under the descriptor's own lock, so two threads cannot
		// create providers for it at once.
		synchronized (d) {
			if (d.cloudProvider == null) {
				CloudProvider provider = createStorage(d.provider);
				if (provider == null)
					return null;
				provider.setSetting(d);
			}
			return d.cloudProvider;
		}
	}

	public Collection<BackendDescriptor> getAccounts() {
		synchronized (accounts) {
			return new ArrayList<BackendDescriptor>(accounts.values());
		}
	}

	public JSONArray getStoreDatas() {
		// The live array; saveStoreData swaps in a new one, so a reference taken earlier stops
		// seeing changes.
		return storeDatas;
	}

	/**
	 * Replaces (or adds) the config of the named store and saves the profile.
	 */
	public void saveStoreData(String storeName, JSONObject config) {
		synchronized (this) {
			JSONArray list = new JSONArray();
			boolean replaced = false;
			for (int i = 0; i < storeDatas.length(); i++) {
				Object o = storeDatas.opt(i);
				// The first matching config is replaced in place, later matches are dropped, null
				// slots are skipped, and with no match the config is appended. Saving "notes" into
				// [A(folder "/x/notes/"), B, C(folder "notes")] gives [config, B].
				if (o instanceof JSONObject && storeName.equals(folderName((JSONObject) o))) {
					if (!replaced)
						list.put(config);
					replaced = true;
				} else if (o != null) {
					list.put(o);
				}
			}
			if (!replaced)
				list.put(config);
			storeDatas = list;
		}
		saveProfile();
	}

	/**
	 * The config whose folder ends with the store name, or null.
	 */
	public synchronized JSONObject findStoreData(String storeName) {
		for (int i = 0; i < storeDatas.length(); i++) {
			Object o = storeDatas.opt(i);
			if (o instanceof JSONObject && storeName.equals(folderName((JSONObject) o)))
				return (JSONObject) o;
		}
		return null;
	}

	private static String folderName(JSONObject config) {
		String folder = config.optString("folder", "");
		// Trailing slashes go first, then the last segment is kept: "/apps/yn/notes//" gives
		// "notes"; a config with no folder gives an empty name.
		while (folder.endsWith("/"))
			folder = folder.substring(0, folder.length() - 1);
		return folder.substring(folder.lastIndexOf("/") + 1);
	}

	/**
	 * Makes sure every account has its provider.
	 */
	public void reloadStorages() {
		// The list is discarded; the call matters for the providers it creates on the way.
		getStorageList();
	}

	/**
	 * Opens (creating if needed) the local store at localPath, binds it to the storages of its
	 * cloud config and downloads it; done runs on the UI thread when the download is over.
	 */
	public void openNoteDirectory(String storeName, String localPath, Runnable done) {
		// The path always ends in index.yns: "/sdcard/n" and "/sdcard/n/" both become
		// "/sdcard/n/index.yns".
		String path = localPath.endsWith("index.yns") ? localPath
				: localPath + (localPath.endsWith("/") ? "" : "/") + "index.yns";
		NoteStore store = NoteManager.getInstance().openStore(path);
		// Stays -1 when the store cannot be opened, which sends done straight to the UI thread
		// below.
		int queued = -1;
		if (store != null) {
			NoteManager.getInstance().setCurrentStore(store);
			store.prepareDirs();
			queued = store.getSyncManager().startDownload(done);
		} else {
			Log.e("openNoteDirectory", "cannot open " + storeName + " at " + path);
		}
		// When nothing was queued or the store failed, done is posted to the main looper here.
		// Otherwise it is left to startDownload, which received it.
		if (queued <= 0 && done != null)
			new Handler(Looper.getMainLooper()).post(done);
	}
}
