package com.zenrilor.note.box;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Only logs under the "YBoxStorage:" tag; nothing is read from the request or result bundle.
 */
final class YBoxStorageRequestListener implements com.foxykeep.datadroid.requestmanager.c
{
	final YBoxStorage storage;

	YBoxStorageRequestListener(YBoxStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public void a()
	{
		Log.d("YBoxStorage:","onRequestConnectionError");		
	}

	@Override
	public void a(Request request, Bundle resultData)
	{
		Log.d("YBoxStorage:","onRequestFinished");		
	}

	@Override
	public void b()
	{
		Log.d("YBoxStorage:","onRequestDataError");		
	}

	@Override
	public void c()
	{
		Log.d("YBoxStorage:","onRequestCustomError");		
	}

}
