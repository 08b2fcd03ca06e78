/*
 * Reports the end of a DataDroid request by asking MainActivity's instance to update its list on
 * the UI thread. It does this alike whether the request finished or failed with a connection, data
 * or custom error.
 */
package com.zenrilor.gui;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

final class RefreshRequestListener implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final NoteStorePreferences preferences;
	
	RefreshRequestListener(final NoteStorePreferences preferences){
		this.preferences = preferences;
	}
	@Override
	public void onRequestFinished(final Request request, final Bundle bundle)
	{
		MainActivity.getInstance().updateListOnUiThread();
	}

	@Override
	public void onRequestConnectionError()
	{
		MainActivity.getInstance().updateListOnUiThread();
	}

	@Override
	public void onRequestDataError()
	{
		MainActivity.getInstance().updateListOnUiThread();
	}

	@Override
	public void onRequestCustomError()
	{
		MainActivity.getInstance().updateListOnUiThread();
	}
}
