/*
 * Chains a note count after a profile request completes, using the YNoteRequestManager given at
 * construction. Failed requests end the chain silently, and the owner reference is kept but not
 * read here.
 */
package com.zenrilor.note.core;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.note.core.net.YNoteRequestManager;

/**
 * Only onRequestFinished does anything: it calls countNotes(null) and ignores the result
 * bundle.
 */
final class ProfileRequestCallback implements RequestListener
{
	final CloudStorageManager owner;

	private final YNoteRequestManager profileRequest;
	
	ProfileRequestCallback(CloudStorageManager owner,YNoteRequestManager profileRequest)
	{
		this.owner = owner;
		this.profileRequest = profileRequest;
	}

	@Override
	public void onRequestConnectionError()
	{
		
	}

	@Override
	public void onRequestFinished(Request request, Bundle result)
	{
		profileRequest.countNotes(null);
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
