/*
 * RequestListener whose four callbacks all do nothing, for CloudStorageManager requests whose
 * outcome needs no handling. The owner reference is stored but never read.
 */
package com.zenrilor.note.core;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

final class NoOpRequestCallback implements RequestListener
{
	final CloudStorageManager owner;
	
	NoOpRequestCallback(CloudStorageManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onRequestConnectionError()
	{
		
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData)
	{
		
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
