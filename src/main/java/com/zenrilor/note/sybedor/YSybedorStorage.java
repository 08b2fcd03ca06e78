/*
 * Adapts the KPManager and KPOpenAPI SDK to the CloudProvider contract. Sign-in is driven by a
 * broadcast: requestOauthRequesttoken records the listener, marks this instance in the static
 * signingIn and opens KPAuthView, and SybedorAuthReceiver later stores the returned token and
 * calls the listener. Before each operation the saved token and secret are pushed into KPManager,
 * which is called statically and so shared by every instance. The call then runs synchronously
 * through KPManager.getOpenAPI() and its result is returned. Parcels use the same eight-string
 * layout as writeToParcel.
 */
package com.zenrilor.note.sybedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.net.KPOpenAPI;
import cn.sybedor.android.sdk.ui.KPAuthView;

import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.R;
import com.zenrilor.note.core.BackendDescriptor;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.RemoteFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class YSybedorStorage extends CloudProvider implements Parcelable {
	static String SybedorAppKey = "YOUR_SYBEDOR_APP_KEY";
	static String SybedorAppSecret = "YOUR_SYBEDOR_APP_SECRET";

	// 应用目录类型
	static String SybedorFolderType = "app_folder";
	public static final Parcelable.Creator CREATOR = new YSybedorStorageCreator();

	KPOpenAPI sybedorApi = null;
	RequestListener requestListener = null;
	/**
	 * Set by requestOauthRequesttoken and cleared by SybedorAuthReceiver once it has delivered the
	 * result.
	 */
	RequestListener authListener = null;
	/** The storage whose sign-in was started last. */
	static YSybedorStorage signingIn = null;
	/**
	 * Each instance owns its own receiver. It is registered only when the constructor gets a
	 * non-null context, so an instance rebuilt from a Parcel never hears the auth broadcast.
	 */
	private BroadcastReceiver kpReceiver = new SybedorAuthReceiver(this);

	public YSybedorStorage(Context context) {
		// KPManager.init runs on every construction, the Parcel path included, always with the
		// same key and secret.
		KPManager.init(SybedorAppKey, SybedorAppSecret);

		sybedorApi = KPManager.getOpenAPI();

		if (context != null) {
			context.registerReceiver(kpReceiver, new IntentFilter(
					"action_kp_auth"));
		}
		requestListener = new SybedorRequestListener(this);
	}

	public YSybedorStorage(Parcel in) {
		this((Context) null);
		String[] data = new String[8];
		in.readStringArray(data);

		BackendDescriptor setting = new BackendDescriptor();
		setting.providerType = data[0];
		// Index 1 is ignored, and the provider name comes from getProvider instead.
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
	public int describeContents() {
		return 0;
	}

	@Override
	public Boolean checkAvailable() {
		Object ret = requestMetadata("/", null);
		boolean avail = false;
		if (ret != null) {
			if (ret instanceof List) {
				avail = true;
			}
		}
		return avail;
	}

	@Override
	public String getAppFolderType() {
		return SybedorFolderType;
	}

	@Override
	public String getAppKey() {
		return SybedorAppKey;
	}

	@Override
	public String getAppSecret() {
		return SybedorAppSecret;
	}

	@Override
	public String getProvider() {
		return "Sybedor";
	}

	@Override
	public int getProviderIcon() {
		return R.drawable.icon_sybedor;
	}

	@Override
	public String getProviderUrl() {
		return "http://www.sybedor.cn/";
	}

	@Override
	public Object requestOauthRequesttoken(Context context,
			RequestListener listener) {
		// Both the listener and signingIn must be set before the auth view opens. The receiver
		// drops the broadcast for any storage that is not signingIn or has no listener.
		this.authListener = listener;
		signingIn = this;
		// 打开快盘授权页面，授权完成后Token通过广播返回
		Intent intent = new Intent(context, KPAuthView.class);
		context.startActivity(intent);

		return null;
	}

	@Override
	public Object requestOauthRefreshtoken(Context context,
			RequestListener listener) {
		// A refresh repeats the full sign-in and replaces any listener still pending.
		return requestOauthRequesttoken(context, listener);
	}

	@Override
	public Object requestOauthAccesstoken(RequestListener listener) {
		// 授权结果在广播接收器中处理
		return null;
	}

	@Override
	public Object requestShares(String remotePath, RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		return null;
	}

	@Override
	public Object requestMetadata(String remotePath, RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		// The result is only used when it is a SybedorFile, and its files list supplies the
		// children.
		Object ret = KPManager.getOpenAPI().metadata(remotePath, true, null);

		List<RemoteFile> retList = new ArrayList<RemoteFile>();
		if (ret != null) {
			if (ret instanceof cn.sybedor.client.model.SybedorFile) {
				cn.sybedor.client.model.SybedorFile root = (cn.sybedor.client.model.SybedorFile) ret;

				RemoteFile tmpFile;
				for (cn.sybedor.client.model.SybedorFile subFile : (List<cn.sybedor.client.model.SybedorFile>) root.files) {
					tmpFile = new RemoteFile();

					// A slash is added only when the request path lacks one: / plus a.txt gives
					// /a.txt, and /docs plus a.txt gives /docs/a.txt.
					tmpFile.path = (remotePath.endsWith("/") ? remotePath : remotePath + "/") + subFile.name;
					Log.e("path:", tmpFile.path);

					if ("folder".compareTo(subFile.type) == 0) {
						tmpFile.directory = true;
					} else {
						tmpFile.directory = false;
					}
					try {
						// If modifyTime cannot be parsed, modifiedTime is left unset. Parsing uses
						// the device's default time zone.
						tmpFile.modifiedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(subFile.modifyTime).getTime();
					} catch (ParseException e) {
					}

					retList.add(tmpFile);
				}
			}
		}

		// A non-null result of another type gives an empty list. A null result gives null, which
		// checkAvailable reads as unavailable.
		return ret != null ? retList : null;
	}

	@Override
	public Object requestCopy(String remoteFromPath, String remoteToPath,
			RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());
		// The same folder rule as the Dropbox storage applies: copying /a/note.txt to /b/ targets
		// /b/note.txt.
		if (remoteToPath.endsWith("/")) {
			String fileName = remoteFromPath
					.substring(remoteFromPath.lastIndexOf("/") + 1);
			remoteToPath = remoteToPath + fileName;
		}

		return KPManager.getOpenAPI().copy(remoteFromPath, remoteToPath, null);
	}

	@Override
	public Object requestCreateFolder(String remotePath,
			RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		return KPManager.getOpenAPI().createFolder(remotePath, null);
	}

	@Override
	public Object requestDelete(String remotePath, RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		return KPManager.getOpenAPI().delete(remotePath, null);
	}

	@Override
	public Object requestMove(String remoteFromPath, String remoteToPath,
			RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		return null;
	}

	@Override
	public Object requestDownload(String remoteFile, String localFile,
			int needRetries, RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		// The SDK writes straight to localFile with no part file, and its return value is passed
		// through unchanged.
		return KPManager.getOpenAPI().download(remoteFile, new File(localFile), false, null);
	}

	@Override
	public Object requestUpload(String localFile, String remotePath,
			boolean isOverwriteFile, RequestListener listener) {
		KPManager.setAuthToken(this.getUserToken(), this.getUserSecret());

		String fileName = localFile
				.substring(localFile.lastIndexOf("/") + 1);
		// The target is remotePath, a slash, then the local file name. isOverwriteFile is not
		// passed to the SDK.
		return KPManager.getOpenAPI().upload(remotePath + "/" + fileName,
				new File(localFile), null);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The order must match the indices the Parcel constructor reads.
		dest.writeStringArray(new String[] { getProviderType(), getProvider(),
				getProviderUrl(), getUserToken(), getUserRefreshToken(),
				getUserSecret(), getUserUid(), getDisplayName() });
	}
}
