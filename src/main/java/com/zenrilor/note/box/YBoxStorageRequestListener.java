/*
 * Request listener for YBoxStorage that only writes one debug log line per outcome: success,
 * connection error, data error or custom error. The result bundle passed to onRequestFinished is
 * ignored, and the stored storage reference is not read here.
 */
package com.zenrilor.note.box;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;

final class YBoxStorageRequestListener implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
{
	final YBoxStorage storage;

	YBoxStorageRequestListener(YBoxStorage storage)
	{
		this.storage = storage;
	}

	@Override
	public void onRequestConnectionError()
	{
		Log.d("YBoxStorage:","onRequestConnectionError");		
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData)
	{
		Log.d("YBoxStorage:","onRequestFinished");		
	}

	@Override
	public void onRequestDataError()
	{
		Log.d("YBoxStorage:","onRequestDataError");		
	}

	@Override
	public void onRequestCustomError()
	{
		Log.d("YBoxStorage:","onRequestCustomError");		
	}

}
