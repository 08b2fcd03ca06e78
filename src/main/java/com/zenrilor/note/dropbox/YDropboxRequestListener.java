package com.zenrilor.note.dropbox;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.c;

final class YDropboxRequestListener implements c {

	final YDropboxStorage storage;
	
	YDropboxRequestListener(YDropboxStorage storage) {
		this.storage = storage;
	}
	
	@Override
	public final void a() {
		Log.e("YDropboxStorage:", "onRequestConnectionError");
	}

	@Override
	public final void a(Request request, Bundle resultData) {
		Log.d("YDropboxStorage:", "onRequestFinished");
		request.a();
	}

	@Override
	public final void b() {
		Log.e("YDropboxStorage:", "onRequestDataError");
	}

	@Override
	public final void c() {
		Log.e("YDropboxStorage:", "onRequestCustomError");
	}

}
