/*
 * Copies the OAuth data from a finished Box sign-in into the owning YBoxStorage's boxOAuthToken.
 * Data carried in an OAuthDataMessage takes precedence. Otherwise the token is read from
 * signedInClient, a field inherited from YBoxAuthListener, when that field holds a
 * BoxAndroidClient. If neither applies, the stored token is left unchanged.
 */
package com.zenrilor.note.box;

import android.util.Log;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.authorization.OAuthDataMessage;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthEvent;
import com.box.boxjavalibv2.interfaces.IAuthFlowMessage;

final class YBoxStorageAuthListener extends YBoxAuthListener
{
	
	final YBoxStorage storage;
	
	YBoxStorageAuthListener(YBoxStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public void onAuthFlowEvent(IAuthEvent event,IAuthFlowMessage info)
	{
		if (info instanceof OAuthDataMessage)
		{
			OAuthDataMessage message = (OAuthDataMessage)info;
			storage.boxOAuthToken = message.getData();
		}
		else if (signedInClient instanceof BoxAndroidClient)
		{
			BoxAndroidClient client = (BoxAndroidClient)signedInClient;
			try
			{
				// If getAuthData() throws, the catch leaves the previous token in place.
				storage.boxOAuthToken = client.getAuthData();
				// Only whether an access token exists is logged, so the token never reaches the
				// log.
				Log.e("boxOAuthToken :",storage.boxOAuthToken.getAccessToken() != null ? "token received" : "no token");
			}
			catch (AuthFatalFailureException e)
			{
				Log.e("boxOAuthToken",e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
