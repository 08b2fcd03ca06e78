package com.zenrilor.gui;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Every callback refreshes the main list in the same way; the request and bundle arguments are
 * never read.
 */
final class RefreshRequestListener implements com.foxykeep.datadroid.requestmanager.c {
	final NoteStorePreferences preferences;
	
	RefreshRequestListener(final NoteStorePreferences preferences){
		this.preferences = preferences;
	}
	@Override
	public void a(final Request request, final Bundle bundle)
	{
		MainActivity.getInstance().updateListOnUiThread();
	}

	@Override
	public void a()
	{
		MainActivity.getInstance().updateListOnUiThread();
	}

	@Override
	public void b()
	{
		MainActivity.getInstance().updateListOnUiThread();
	}

	@Override
	public void c()
	{
		MainActivity.getInstance().updateListOnUiThread();
	}
}
