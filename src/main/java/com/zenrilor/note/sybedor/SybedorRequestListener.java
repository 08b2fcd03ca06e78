/*
 * Gives the Sybedor storage a DataDroid RequestListener that only logs each request outcome under
 * one tag: error level for the three failure callbacks and debug level for a finished request. It
 * holds the storage that built it.
 */
package com.zenrilor.note.sybedor;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

final class SybedorRequestListener implements RequestListener {

	final YSybedorStorage storage;
	
	SybedorRequestListener(YSybedorStorage storage) {
		this.storage = storage;
	}

	@Override
	public final void onRequestConnectionError() {
		Log.e("YSybedorStorage:", "onRequestConnectionError");
	}

	@Override
	public final void onRequestFinished(Request request, Bundle resultData) {
		Log.d("YSybedorStorage:", "onRequestFinished");
		request.getRequestType();
	}

	@Override
	public final void onRequestDataError() {
		Log.e("YSybedorStorage:", "onRequestDataError");
	}

	@Override
	public final void onRequestCustomError() {
		Log.e("YSybedorStorage:", "onRequestCustomError");
	}

}
