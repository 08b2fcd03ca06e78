/*
 * Adapts the Dropbox client library to the app's CloudProvider contract: sign-in, listing, copy,
 * folder creation, delete, download and upload. Both constructors build an app-folder
 * AndroidAuthSession with a DropboxAPI on top of it, and the Parcel constructor then restores the
 * account settings from the eight-string array that writeToParcel writes. Sign-in takes two steps:
 * requestOauthRequesttoken launches AuthActivity, and later requestOauthAccesstoken reads the
 * static AuthActivity.result, stores the token pair in the session and the settings, and reports
 * it to the listener. Each file operation first calls setAccessToken so that a restored instance
 * reuses its saved token, then calls the API synchronously. Most return the API result, or null
 * when the call throws.
 */
package com.zenrilor.note.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxFileInfo;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.R;
import com.zenrilor.note.core.BackendDescriptor;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.RemoteFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YDropboxStorage extends CloudProvider implements Parcelable {
	/**
	 * These values are returned by getAppKey, getAppSecret and getAppFolderType, and the key and
	 * secret also build the session's AppKeyPair in every constructor.
	 */
	static String DropboxAppKey = "YOUR_DROPBOX_APP_KEY";
	static String DropboxAppSecret = "YOUR_DROPBOX_APP_SECRET";
	static String DropboxFolderType = "sandbox";
	
	/**
	 * Android's Parcelable contract requires a public static field named CREATOR, and this one
	 * rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new YDropboxStorageCreator(); 
	
	AndroidAuthSession session = null;
	DropboxAPI dropboxApi = null;
	RequestListener requestListener = null;
		
	/**
	 * The context argument is never read, which is why the Parcel constructor can pass null. The
	 * listener built here holds a back-reference to this storage.
	 */
	public YDropboxStorage(Context context) {
		AppKeyPair appKeys = new AppKeyPair(DropboxAppKey, DropboxAppSecret);
		session = new AndroidAuthSession(appKeys, Session.AccessType.APP_FOLDER);
		dropboxApi = new DropboxAPI(session);
		requestListener = new YDropboxRequestListener(this);
	}
	
	/**
	 * Reads the eight strings in the order writeToParcel writes them: type, provider, URL, token,
	 * refresh token, secret, uid, display name.
	 */
	public YDropboxStorage(Parcel in) {
		this((Context) null);
		String[] data = new String[8];
		in.readStringArray(data);
		
		BackendDescriptor setting = new BackendDescriptor();
		setting.providerType = data[0];
		// Index 1 is skipped and the provider name is fixed to match getProvider.
		setting.provider = "Dropbox";
		setting.providerUrl = data[2];
		setting.userToken = data[3];
		setting.userRefreshToken = data[4];
		setting.userSecret = data[5];
		setting.userUid = data[6];
		setting.displayName = data[7];
		this.setSetting(setting);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns true only when listing the root gives a list. requestMetadata returns null on any
	 * API failure or missing contents, and that yields false.
	 */
	@Override
	public Boolean checkAvailable() {
		Object ret = requestMetadata("/", null);
		boolean avail = false;
		if(ret != null) {
			if(ret instanceof List) {
				avail = true;
			}
		}
		return avail;
	}
	
	@Override
	public String getAppFolderType() {
		return DropboxFolderType;
	}
	
	@Override
	public String getAppKey() {
		return DropboxAppKey;
	}
	@Override
	public String getAppSecret() {
		return DropboxAppSecret;
	}
	@Override
	public String getProvider() {
		return "Dropbox";
	}
	@Override
	public int getProviderIcon() {
		return R.drawable.icon_dropbox;
	}
	@Override
	public String getProviderUrl() {
		return "http://www.dropbox.com/";
	}
	
	/**
	 * The session is filled only when it has no pair yet, so a pair already set by
	 * requestOauthAccesstoken is kept and not overwritten from the saved settings.
	 */
	private void setAccessToken() {
		if(session.getAccessTokenPair() == null) {
			// 已经授权过的，设置Token
			AccessTokenPair myToken = new AccessTokenPair(this.getUserToken(), this.getUserSecret());
			session.setAccessTokenPair(myToken);
		}
	}
	
	@Override
	public Object requestOauthRequesttoken(Context context, RequestListener listener) {
		AndroidAuthSession authSession = this.dropboxApi.getSession();
		
		AppKeyPair appKeys = authSession.getAppKeyPair();
		
        // When checkAppBeforeAuth rejects the key, no activity starts and the caller still gets
        // null. The listener argument is never used here; completion is picked up later by
        // requestOauthAccesstoken.
        if (AuthActivity.checkAppBeforeAuth(context, appKeys.key)) {
            Intent intent = new Intent(context, AuthActivity.class);
            // Add extra to intent for keys
            intent.putExtra("EXTRA_INTERNAL_APP_KEY", appKeys.key);
            intent.putExtra("EXTRA_INTERNAL_APP_SECRET", appKeys.secret);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as an application or service context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

		return null;
	}

	/**
	 * A refresh repeats the sign-in launch, and the listener it passes along is ignored there.
	 */
	@Override
	public Object requestOauthRefreshtoken(Context context,
			RequestListener listener) {
		// 刷新验证时重新进行一次请求授权
		requestOauthRequesttoken(context, listener);
		return null;
	}
	
	@Override
	public Object requestOauthAccesstoken(RequestListener listener) {
		boolean authed = false;
		// This first pass only decides whether AuthActivity.result holds a non-empty token, secret
		// and uid. An IllegalStateException here returns null without calling the listener.
		try {
			// 检查授权页面返回的Token、Secret和UID是否完整
			Intent authResult = AuthActivity.result;
			if (authResult != null) {
				String accessToken = authResult.getStringExtra("ACCESS_TOKEN");
				String accessSecret = authResult.getStringExtra("ACCESS_SECRET");
				String uid = authResult.getStringExtra("UID");
				authed = accessToken != null && !accessToken.equals("")
						&& accessSecret != null && !accessSecret.equals("")
						&& uid != null && !uid.equals("");
			}
		} catch (IllegalStateException e) {
			return null;
		}
		
		Bundle resultBundle = null;
		
		// The extras are read and checked again. An absent or incomplete result throws
		// IllegalStateException, which the catch below swallows, so nothing reaches the session or
		// the listener.
		try {
			if (authed) {
				resultBundle = new Bundle();
				// 完成授权，将Token设置到Session
				Intent authResult = AuthActivity.result;
				if (authResult == null) {
					throw new IllegalStateException();
				}
				String accessToken = authResult.getStringExtra("ACCESS_TOKEN");
				String accessSecret = authResult.getStringExtra("ACCESS_SECRET");
				String uid = authResult.getStringExtra("UID");
				if (accessToken == null || accessToken.equals("") || accessSecret == null
						|| accessSecret.equals("") || uid == null || uid.equals("")) {
					throw new IllegalStateException();
				}
				// The pair is set and then read back, so the settings and the bundle hold what the
				// session holds. The bundle carries token, secret, name (the uid) and CloudStorage
				// (this instance).
				session.setAccessTokenPair(new AccessTokenPair(accessToken, accessSecret));
				AccessTokenPair tokenPair = session.getAccessTokenPair();
				
				if(tokenPair != null) {
		    		this.setUserToken(tokenPair.key);
		    		this.setUserSecret(tokenPair.secret);
		    		resultBundle.putString("token", tokenPair.key);
		    		resultBundle.putString("secret", tokenPair.secret);
		    	}
		        
		        this.setUserUid(uid);
		        resultBundle.putString("name", uid);
		        resultBundle.putParcelable("CloudStorage", this);
		        
		        // The listener is optional. With null, the token still lands in the session and
		        // the settings.
		        if(listener != null)
		        	listener.onRequestFinished(null, resultBundle);
		    }
		} catch (IllegalStateException e) {
			// 授权结果不完整，忽略
		}
		return null;
	}
	
	@Override
	public Object requestShares(String remotePath, RequestListener listener) {
		this.setAccessToken();
		
		return null;
	}

	@Override
	public Object requestMetadata(String remotePath, RequestListener listener) {
		this.setAccessToken();
		
		// An exception from metadata leaves entry null, so the method returns null and not an
		// empty list. checkAvailable relies on null meaning failure and a list meaning success.
		Entry entry = null;
		try {
			entry = dropboxApi.metadata(
					remotePath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		List<RemoteFile> retList = new ArrayList<RemoteFile>();
		if (entry == null || entry.contents == null) {
			// 取文件清单错误
			return null;
		}

		RemoteFile file = null;
		// Each child becomes a RemoteFile with the path the API reports. An empty folder gives an
		// empty list.
		for (Entry meta : entry.contents) {
			file = new RemoteFile();
			
			file.path = meta.path;
			Log.e("path:", file.path);
			file.directory = meta.isDir;
			file.modifiedTime = meta.bytes;

			retList.add(file);
		}
		return retList;
	}

	@Override
	public Object requestCopy(String remoteFromPath,String remoteToPath, RequestListener listener) {
		this.setAccessToken();
		// A destination ending in a slash is treated as a folder and the source's last segment is
		// appended: copying /a/note.txt to /b/ targets /b/note.txt.
		if(remoteToPath.endsWith("/")) {
			String fileName = remoteFromPath.substring(remoteFromPath.lastIndexOf("/") + 1);
			remoteToPath = remoteToPath + fileName;
		}
		
		Entry ret = null;
		try {
			ret = dropboxApi.copy(remoteFromPath, remoteToPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	@Override
	public Object requestCreateFolder(String remotePath,RequestListener listener) {
		this.setAccessToken();
		
		Entry ret = null;
		try {
			ret = dropboxApi.createFolder(remotePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Object requestDelete(String remotePath, RequestListener listener) {
		this.setAccessToken();
		
		try {
			// Returns null whether or not the delete succeeded; a failure is only printed.
			dropboxApi.delete(remotePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object requestMove(String remoteFromPath, String remoteToPath,RequestListener listener) {
		this.setAccessToken();
		
		return null;
	}
	
	@Override
	public Object requestDownload(String remoteFile, String localFile, int needRetries, RequestListener listener) {
		this.setAccessToken();
		
		File f = new File(localFile + ".part"); // moved over the local file once the download completes
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(f);
		} catch (Exception e1) {
		}
		
		DropboxFileInfo ret = null;
		try {
			ret = dropboxApi.getFile(remoteFile,
					outputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The stream is closed before the rename, so the part file is complete on disk when it
		// moves.
		if (outputStream != null) {
            try {
            	outputStream.close();
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
        }
		// A failed transfer or a failed rename deletes the part file and returns null. localFile
		// is therefore only replaced after getFile returned a result, and success returns that
		// DropboxFileInfo.
		if (ret == null || !f.renameTo(new File(localFile))) {
			f.delete();
			ret = null;
		}
		
		return ret;
	}
	
	@Override
	public Object requestUpload(String localFile, String remotePath, boolean isOverwriteFile,RequestListener listener) {
		this.setAccessToken();
		
		String fileName = localFile.substring(localFile.lastIndexOf("/") + 1);			
		
		long length = 0;
		FileInputStream fis = null;
		try {
			File srcFile = new File(localFile);
			length = srcFile.length();
			fis = new FileInputStream(srcFile);
		} catch (Exception e1) {
		}

		Entry ret = null;
		try {
			// putFileOverwrite replaces any existing remote file, so isOverwriteFile is never
			// consulted.
			ret = dropboxApi.putFileOverwrite(remotePath + "/" + fileName,fis, 
					length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (fis != null) {
            try {
            	fis.close();
            } catch (IOException e1) {
            	e1.printStackTrace();
            }
        }
		
		return ret;
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This array order is the contract with the Parcel constructor, and any change here must
		// be matched by its indices.
		dest.writeStringArray(new String[] { getProviderType(), getProvider(),
				getProviderUrl(), getUserToken(), getUserRefreshToken(),
				getUserSecret(), getUserUid(), getDisplayName() });
	}
 }
