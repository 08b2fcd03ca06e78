/*
 * Implements the CloudProvider operations for Box on one BoxAndroidClient per instance. Before
 * every remote call, setAccessToken reloads the client's auth data from the tokens kept in the
 * setting, so a sign-in or refresh takes effect on the next call. Instances travel as a Parcel of
 * eight strings whose order writeToParcel and the Parcel constructor must share.
 */
package com.zenrilor.note.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.R;
import com.zenrilor.note.core.BackendDescriptor;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.RemoteFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Box backend. Sign-in runs in BoxOAuthActivity, whose token YBoxStorageAuthListener puts into
 * boxOAuthToken; requestOauthAccesstoken then stores it. File calls are synchronous and, like the
 * other backends, return null on failure.
 */
public class YBoxStorage extends CloudProvider implements Parcelable
{
	/**
	 * Sent as extras to BoxOAuthActivity and returned by getAppKey and getAppSecret; every
	 * instance uses the same pair.
	 */
	static String BoxClientId = "YOUR_BOX_CLIENT_ID";
	static String BoxClientSecret = "YOUR_BOX_CLIENT_SECRET";
	static String BoxFolderType = "app_folder";

	/**
	 * Android reads this public static field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new YBoxStorageCreator();

	BoxAndroidClient boxClient = null;
	/**
	 * Hand-off slot for a fresh token, filled by a refresh here or by the sign-in listener.
	 * requestOauthAccesstoken empties it once it has stored the token.
	 */
	BoxOAuthToken boxOAuthToken = null;
	RequestListener requestListener = null;

	public YBoxStorage(Context context)
	{
		boxClient = new BoxAndroidClient(BoxClientId, BoxClientSecret);
		requestListener = new YBoxStorageRequestListener(this);
	}

	public YBoxStorage(Parcel in)
	{
		this((Context) null);
		// The length must match the written array, eight strings, or readStringArray rejects the
		// parcel.
		String[] data = new String[8];
		in.readStringArray(data);

		BackendDescriptor setting = new BackendDescriptor();
		setting.providerType = data[0];
		// The provider name comes from getProvider, always "Box", not from the parcel's second
		// string.
		setting.provider = getProvider();
		setting.providerUrl = data[2];
		setting.userToken = data[3];
		setting.userRefreshToken = data[4];
		setting.userSecret = data[5];
		setting.userUid = data[6];
		setting.displayName = data[7];
		this.setSetting(setting);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public Boolean checkAvailable()
	{
		// A root listing comes back as a List only when no IOException occurred; failure gives
		// null, hence false.
		return requestMetadata("/", null) instanceof List;
	}

	@Override
	public String getAppFolderType()
	{
		return BoxFolderType;
	}

	@Override
	public String getAppKey()
	{
		return BoxClientId;
	}

	@Override
	public String getAppSecret()
	{
		return BoxClientSecret;
	}

	@Override
	public String getProvider()
	{
		return "Box";
	}

	@Override
	public int getProviderIcon()
	{
		return R.drawable.icon_box;
	}

	@Override
	public String getProviderUrl()
	{
		return "https://www.box.com/";
	}

	private void setAccessToken()
	{
		// Rebuilt from the setting's tokens on each call, so the client always sends the latest
		// stored pair.
		boxClient.setAuthData(new BoxOAuthToken(getUserToken(), getUserRefreshToken()));
	}

	@Override
	public Object requestOauthRequesttoken(Context context, RequestListener listener)
	{
		// Clearing the slot first stops a token from an earlier sign-in from being stored after
		// this one.
		boxOAuthToken = null;
		BoxOAuthActivity.oauthListener = new YBoxStorageAuthListener(this);
		Intent intent = new Intent(context, BoxOAuthActivity.class);
		intent.putExtra("client_id", BoxClientId);
		intent.putExtra("client_secret", BoxClientSecret);
		// Starting an activity from a non-Activity context, such as the application context, needs
		// a new task or Android throws.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return null;
	}

	/** Trades the refresh token for a new token; without one the sign-in runs again. */
	@Override
	public Object requestOauthRefreshtoken(Context context, RequestListener listener)
	{
		try
		{
			boxOAuthToken = boxClient.refresh(getUserRefreshToken());
		}
		catch (AuthFatalFailureException e)
		{
			Log.e("YBoxStorage:", "refresh failed: " + e.getMessage());
			// Falls back to a full interactive sign-in, which returns null at once; its result
			// arrives through the listener.
			return requestOauthRequesttoken(context, listener);
		}
		return requestOauthAccesstoken(listener);
	}

	/** Stores the token of the last sign-in and hands this storage to listener. */
	@Override
	public Object requestOauthAccesstoken(RequestListener listener)
	{
		// With a missing or zero-length access token nothing is stored, listener is not called,
		// and the slot is left as it is.
		if (boxOAuthToken == null || boxOAuthToken.getAccessToken() == null || boxOAuthToken.getAccessToken().length() == 0)
		{
			return null;
		}
		setUserToken(boxOAuthToken.getAccessToken());
		setUserRefreshToken(boxOAuthToken.getRefreshToken());
		// Emptied after storing, so a repeated call returns null instead of reporting the same
		// token twice.
		boxOAuthToken = null;

		Bundle resultBundle = new Bundle();
		resultBundle.putString("token", getUserToken());
		resultBundle.putString("refreshToken", getUserRefreshToken());
		resultBundle.putString("name", getDisplayName());
		resultBundle.putParcelable("CloudStorage", this);
		if (listener != null)
			listener.onRequestFinished(null, resultBundle);
		return null;
	}

	@Override
	public Object requestShares(String remotePath, RequestListener listener)
	{
		setAccessToken();
		return null;
	}

	@Override
	public Object requestMetadata(String remotePath, RequestListener listener)
	{
		setAccessToken();
		try
		{
			List<RemoteFile> retList = new ArrayList<RemoteFile>();
			// Each item becomes a RemoteFile with its path, folder flag and modification time; an
			// empty folder gives an empty list, not null.
			for (BoxAndroidClient.Item item : boxClient.list(remotePath))
			{
				RemoteFile file = new RemoteFile();
				file.path = item.path;
				file.directory = item.folder;
				file.modifiedTime = item.modified;
				retList.add(file);
			}
			return retList;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object requestCopy(String remoteFromPath, String remoteToPath, RequestListener listener)
	{
		setAccessToken();
		if (remoteToPath.endsWith("/"))
		{
			// A destination ending in "/" names a folder, so the source's last segment is
			// appended: "/notes/a.txt" to "/backup/" becomes "/backup/a.txt".
			remoteToPath = remoteToPath + remoteFromPath.substring(remoteFromPath.lastIndexOf("/") + 1);
		}
		try
		{
			return boxClient.copy(remoteFromPath, remoteToPath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object requestCreateFolder(String remotePath, RequestListener listener)
	{
		setAccessToken();
		try
		{
			return boxClient.createFolder(remotePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object requestDelete(String remotePath, RequestListener listener)
	{
		setAccessToken();
		try
		{
			// The result is null whether or not the delete succeeded; a failure is only printed.
			boxClient.delete(remotePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object requestMove(String remoteFromPath, String remoteToPath, RequestListener listener)
	{
		setAccessToken();
		return null;
	}

	/** Returns the number of bytes written to localFile, or null on failure. */
	@Override
	public Object requestDownload(String remoteFile, String localFile, int needRetries, RequestListener listener)
	{
		setAccessToken();
		// Declared outside the try so finally can close it; if opening the file throws, it stays
		// null and close skips it.
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(localFile);
			return boxClient.download(remoteFile, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			close(out);
		}
	}

	/** Uploads localFile into the folder remotePath, replacing a file of the same name. */
	@Override
	public Object requestUpload(String localFile, String remotePath, boolean isOverwriteFile, RequestListener listener)
	{
		setAccessToken();
		// Takes the text after the last "/": "/sdcard/n/index.yns" gives "index.yns", uploaded as
		// remotePath + "/index.yns".
		String fileName = localFile.substring(localFile.lastIndexOf("/") + 1);
		InputStream in = null;
		try
		{
			in = new FileInputStream(new File(localFile));
			return boxClient.upload(remotePath + "/" + fileName, in);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			close(in);
		}
	}

	/**
	 * A close failure is printed and swallowed, so it never replaces the value already being
	 * returned.
	 */
	private static void close(java.io.Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This order, type first and display name last, is the contract the Parcel constructor
		// reads back.
		dest.writeStringArray(new String[] { getProviderType(), getProvider(),
				getProviderUrl(), getUserToken(), getUserRefreshToken(),
				getUserSecret(), getUserUid(), getDisplayName() });
	}
}
