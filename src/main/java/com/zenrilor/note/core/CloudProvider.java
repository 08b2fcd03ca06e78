/*
 * Base for a cloud storage backend. Subclasses supply the app identity, availability checks and
 * the request methods, each of which takes a datadroid RequestListener. This class keeps the
 * account settings in a BackendDescriptor created on first use. Every setter, and getSetting,
 * creates that descriptor filled with getProvider(), the REST type and a back-reference to this
 * provider, so a subclass's getProvider must already work when they are called. Getters do not
 * create it and return an empty string while it is absent.
 */
package com.zenrilor.note.core;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

public abstract class CloudProvider
{
	/**
	 * Task codes numbered 0 to 5. They are public static but not final, so any code can reassign
	 * them.
	 */
	public static int YCloudTask_UPLOAD = 0;
	public static int YCloudTask_DOWNLOAD = 1;
	public static int YCloudTask_SYNC = 2;
	public static int YCloudTask_DEL = 3;
	public static int YCloudTask_SHARE = 4;
	public static int YCloudTask_INVOKE_SLOT = 5;
	
	/**
	 * Apart from YCS_OK (0), every status is a distinct power of two (1, 2, 4, 8, 256), so
	 * statuses can be ORed together; for example, YCS_SYNC_UPLOAD | YCS_SYNC_OLD gives 10.
	 */
	public static int YCS_OK = 0;
	public static int YCS_SYNCING = 1;
	public static int YCS_SYNC_UPLOAD = 2;
	public static int YCS_SYNC_DOWNLOAD = 4;
	public static int YCS_SYNC_OLD = 8;
	public static int YCS_ERROR = 256;
	
	/**
	 * The two providerType values; REST is what a newly created descriptor and an empty
	 * providerType fall back to.
	 */
	public static String CLOUD_REST = "REST";
	public static String CLOUD_WEBDAV = "WebDav";

    BackendDescriptor setting = null;
    CloudStatus cloudStatus = new CloudStatus(this);

    public String getDisplayName(){
    	return setting != null ? setting.displayName : "";
	}
	  
    public void setDisplayName(String s){
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		setting.displayName = s;
	}
	  
	public String getProviderType()
	{
		// Reading the type can change stored state: an empty providerType is rewritten to REST.
		// providerType must be non-null here, because isEmpty is called on it.
		String type=CLOUD_REST;
		if (setting != null)
		{
			if (setting.providerType.isEmpty())
				setting.providerType = CLOUD_REST;
			type = setting.providerType;
		}
		return type;
	}
	  
	public void setProviderType(String s)
	{
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		// Any string is accepted, including an empty one, which getProviderType later maps back to
		// REST.
		setting.providerType = s;
	}
	  
	public String getProviderUrl(){
		return setting != null ? setting.providerUrl : "";
	}
	  
	public void setProviderUrl(String s)
	{
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		setting.providerUrl = s;
	}
  
	public String getUserToken(){
		return setting != null ? setting.userToken : "";
	}
	  
	public void setUserToken(String s)
	{
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		setting.userToken = s;
	}
	  	  	  
	public String getUserRefreshToken(){
		return setting != null ? setting.userRefreshToken : "";
	}
	  
	public void setUserRefreshToken(String s)
	{
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		setting.userRefreshToken = s;
	}
	
	public String getUserSecret(){
		return setting != null ? setting.userSecret : "";
	}
  
	public void setUserSecret(String s)
	{
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		setting.userSecret = s;
	}
	  
	public String getUserUid(){
		return setting != null ? setting.userUid : "";
	}
	  
	public void setUserUid(String s)
	{
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}
		setting.userUid = s;
	}
	
	public abstract String getAppFolderType();
	public abstract String getProvider();
	public abstract String getAppKey();
	public abstract String getAppSecret();
	public abstract Boolean checkAvailable();
	public abstract int getProviderIcon();
	
	/**
	 * Each request method returns an untyped Object and takes the RequestListener for its outcome;
	 * the three OAuth methods cover request-token, access-token and refresh steps.
	 */
	public abstract Object requestOauthRequesttoken(Context context, RequestListener receiver);
	public abstract Object requestOauthAccesstoken(RequestListener receiver);
	public abstract Object requestOauthRefreshtoken(Context context, RequestListener receiver);
	
	public abstract Object requestDownload(String pathFromRoot, String saveFile, int mode, RequestListener receiver);
	public abstract Object requestUpload(String fileToUpload, String destPath, boolean asShare, RequestListener receiver);
	public abstract Object requestDelete(String pathOnCloud, RequestListener receiver);
	public abstract Object requestMove(String from, String to, RequestListener receiver);
	public abstract Object requestCopy(String from, String to, RequestListener receiver);
	public abstract Object requestCreateFolder(String folderName, RequestListener receiver);
	
	public abstract Object requestMetadata(String path, RequestListener receiver);
	public abstract Object requestShares(String path, RequestListener receiver);

	public boolean isDisabled()
	{
		// cloudStatus is created with the provider, so the false branch only matters if the field
		// is later set to null.
		return cloudStatus != null ? cloudStatus.disabled : false;
	}

	/**
	 * Unlike the plain getters, this never returns null: it creates the default descriptor when
	 * none exists.
	 */
	public BackendDescriptor getSetting() {
		if (setting == null)
		{
			setting = new BackendDescriptor();
			setting.provider = getProvider();
			setting.providerType = CLOUD_REST;
			setting.cloudProvider = this;
		}		
		return setting;
	}

	public void setSetting(BackendDescriptor setting) {
		// The descriptor is re-pointed at this provider, replacing any earlier owner. A null
		// argument throws a NullPointerException here.
		this.setting = setting;
		this.setting.cloudProvider = this; 
	}
}
