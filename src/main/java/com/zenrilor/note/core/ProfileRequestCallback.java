package com.zenrilor.note.core;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.c;
import com.zenrilor.note.core.net.YNoteRequestManager;

/**
 * Only the two-argument a() does anything: it calls countNotes(null) and ignores the result
 * bundle.
 */
final class ProfileRequestCallback implements c
{
	final CloudStorageManager owner;

	private final YNoteRequestManager profileRequest;
	
	ProfileRequestCallback(CloudStorageManager owner,YNoteRequestManager profileRequest)
	{
		this.owner = owner;
		this.profileRequest = profileRequest;
	}

	@Override
	public void a()
	{
		
	}

	@Override
	public void a(Request request, Bundle result)
	{
		profileRequest.countNotes(null);
	}

	@Override
	public void b()
	{
		
	}

	@Override
	public void c()
	{
		
	}

}
