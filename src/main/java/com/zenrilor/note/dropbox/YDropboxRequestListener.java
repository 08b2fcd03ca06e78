/*
 * Gives the Dropbox storage a DataDroid RequestListener that only writes each request outcome to
 * the Android log under one tag, and keeps a reference to the storage that built it.
 */
package com.zenrilor.note.dropbox;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

final class YDropboxRequestListener implements RequestListener {

	final YDropboxStorage storage;
	
	YDropboxRequestListener(YDropboxStorage storage) {
		this.storage = storage;
	}
	
	/**
	 * The three error callbacks log at error level; only a finished request is logged at debug
	 * level.
	 */
	@Override
	public final void onRequestConnectionError() {
		Log.e("YDropboxStorage:", "onRequestConnectionError");
	}

	@Override
	public final void onRequestFinished(Request request, Bundle resultData) {
		Log.d("YDropboxStorage:", "onRequestFinished");
		request.getRequestType();
	}

	@Override
	public final void onRequestDataError() {
		Log.e("YDropboxStorage:", "onRequestDataError");
	}

	@Override
	public final void onRequestCustomError() {
		Log.e("YDropboxStorage:", "onRequestCustomError");
	}

}
