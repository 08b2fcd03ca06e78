package com.zenrilor.note.box;

import android.util.Log;

import com.box.a.g.e;

/**
 * Sets storage.boxOAuthToken from whichever auth object the flow supplies.
 */
final class YBoxStorageAuthListener extends YBoxAuthListener
{
	
	final YBoxStorage storage;
	
	YBoxStorageAuthListener(YBoxStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public void onAuthFlowEvent(com.box.a.g.c event,e info)
	{
		if (info instanceof com.box.a.a.d)
		{
			com.box.a.a.d oauth = (com.box.a.a.d)info;
			storage.boxOAuthToken = oauth.b();
		}
		else if (parcelableObj != null && parcelableObj instanceof com.box.boxandroidlibv2.a_2 )
		{
			com.box.boxandroidlibv2.a_2 auth = (com.box.boxandroidlibv2.a_2)(Object)parcelableObj;
			try
			{
				// If e() throws, the catch leaves the previous token in place.
				storage.boxOAuthToken = auth.e();
				Log.e("boxOAuthToken :",storage.boxOAuthToken.a() != null ? "token received" : "no token");
			}
			catch (com.box.a.d.a_2 e)
			{
				Log.e("boxOAuthToken",e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
