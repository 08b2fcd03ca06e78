package com.zenrilor.note.core;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.c;

/**
 * Every callback is a no-op.
 */
final class NoOpRequestCallback implements c
{
	final CloudStorageManager owner;
	
	NoOpRequestCallback(CloudStorageManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void a()
	{
		
	}

	@Override
	public void a(Request request, Bundle resultData)
	{
		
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
