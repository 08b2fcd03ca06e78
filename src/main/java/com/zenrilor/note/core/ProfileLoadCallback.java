/*
 * Handles the reply to a profile load. When the reply's etag differs from the owner's syncState
 * and the profile text is non-empty, it parses the profile JSON into the owner's accounts map and
 * storeDatas array, then calls flushAll on the profile request manager with the next callback.
 * Failure callbacks do nothing.
 */
package com.zenrilor.note.core;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.note.core.net.YNoteRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProfileLoadCallback implements RequestListener
{
	final CloudStorageManager owner;

	private final YNoteRequestManager profileRequest;
	private final RequestListener nextCallback;
	
	ProfileLoadCallback(CloudStorageManager owner,YNoteRequestManager profileRequest,RequestListener next)
	{
		this.owner = owner;
		this.profileRequest = profileRequest;
		nextCallback = next; 
	}

	@Override
	public void onRequestConnectionError()
	{
		
	}

	@Override
	public void onRequestFinished(Request request, Bundle result)
	{
	    String etag = result.getString("etag");
	    String profileStr = result.getString("result");
	    // The comparison is case-insensitive and owner.syncState must be non-null. A null etag or
	    // an etag matching the stored one skips all processing, so a repeated reply is not parsed
	    // twice.
	    if (etag !=null && etag.compareToIgnoreCase(owner.syncState) != 0)
	    {
	    	if (owner.syncState.length() > 0 && etag.compareToIgnoreCase(owner.syncState) == 0)
	    	{
	    		Log.i("same etag :",""+etag);
	    		return;
	    	}
			if (profileStr !=null && profileStr.length() > 0)
			{
				Log.d("loadProfileFromCloud OK:",""+profileStr.length());
				// The etag is recorded and storeDatas is reset before parsing. A JSON error
				// therefore still marks this etag as seen and leaves storeDatas empty or partly
				// filled.
				owner.syncState = etag;
				owner.storeDatas = new JSONArray();
				try {
					// userId holds the raw profile JSON text, which is then parsed.
					owner.userId = profileStr;
					JSONObject profile = new JSONObject(owner.userId);
					// storeList is read only when "CloundStorage" exists. If storeList is missing,
					// the resulting JSONException is caught below and sets pendingToken.
					if (profile.has("CloundStorage"))
					{
						JSONArray cloudStorages = profile.getJSONArray("CloundStorage");
						for (int i=0;i<cloudStorages.length();i++)
						{
							JSONObject cloudStorageObject = cloudStorages.getJSONObject(i);
							if (cloudStorageObject != null)
							{
								// Any missing field defaults to an empty string.
								String providerType ="";
								if (cloudStorageObject.has("providerType"))
									providerType = cloudStorageObject.getString("providerType");
								String providerUrl ="";
								if (cloudStorageObject.has("providerUrl"))
									providerUrl = cloudStorageObject.getString("providerUrl");
								String providerName ="";
								if (cloudStorageObject.has("provider"))
									providerName = cloudStorageObject.getString("provider");
								String token = "";
								if (cloudStorageObject.has("token"))
									token = cloudStorageObject.getString("token");
								String refreshToken = "";
								if (cloudStorageObject.has("refreshToken"))
									refreshToken = cloudStorageObject.getString("refreshToken");
								String secret = "";
								if (cloudStorageObject.has("secret"))
									secret = cloudStorageObject.getString("secret");
								String uid = "";
								if (cloudStorageObject.has("uid"))
									uid = cloudStorageObject.getString("uid");
								String displayName = "";
								if (cloudStorageObject.has("name"))
									displayName = cloudStorageObject.getString("name");
								// Entries without a token are skipped entirely.
								if (!token.isEmpty())
								{
									BackendDescriptor setting;
									// Accounts are keyed by display name, so a later entry with
									// the same name replaces an earlier one. An existing entry
									// keeps its providerType and providerUrl, while its provider
									// object and fields receive the new tokens.
									if (owner.accounts.containsKey(displayName))
									{
										setting = owner.accounts.get(displayName);
										if (setting != null && setting.cloudProvider != null)
										{
											setting.cloudProvider.setUserRefreshToken(refreshToken);
											setting.cloudProvider.setUserToken(token);
											setting.cloudProvider.setUserSecret(secret);
										}
									}
									else
									{
										// A new descriptor has no provider object, and providerUrl
										// is kept only for non-REST types such as WebDav.
										setting = new BackendDescriptor();
										setting.cloudProvider=null;
										setting.providerType = providerType;
										if (!CloudProvider.CLOUD_REST.equals(setting.providerType))
											setting.providerUrl = providerUrl;
									}
									setting.provider = providerName;
									setting.userToken = token;
									setting.userRefreshToken = refreshToken;
									setting.userSecret = secret;
									setting.userUid = uid;
									setting.displayName = displayName;
									owner.accounts.put(displayName, setting);
								}
							}
						}
						JSONArray storeList = profile.getJSONArray("storeList");
						try
						{
							Object storeJSONobject;
							for (int i=0; i<storeList.length(); i++)
							{
								// Store entries are copied as they are. A JSONException inside
								// this loop is printed and keeps the entries added so far.
								storeJSONobject = storeList.get(i);
								if (storeJSONobject != null)
									owner.storeDatas.put(storeJSONobject);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A parse failure is signalled by pendingToken being set to "Profile Error".
					// flushAll below still runs.
					owner.pendingToken = "Profile Error";
				}
				Log.d("storage Setting size:",""+owner.accounts.size());
				Log.d("storage storeDatas size:",""+owner.storeDatas.length());
				// flushAll runs after every non-empty new profile, whether parsing succeeded or
				// not.
				profileRequest.flushAll(nextCallback);
			}
			else
			{
				Log.d("loadProfile profileStr :", ""+profileStr);
			}			
	    }
	    else
	    {
	    	Log.i("loadProfile etag :",""+etag);
	    }
	}

	@Override
	public void onRequestDataError()
	{
		
	}

	@Override
	public void onRequestCustomError()
	{
		

	}

}
