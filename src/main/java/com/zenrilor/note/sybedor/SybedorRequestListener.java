package com.zenrilor.note.sybedor;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.c;

final class SybedorRequestListener implements c {

	final YSybedorStorage storage;
	
	SybedorRequestListener(YSybedorStorage storage) {
		this.storage = storage;
	}

	@Override
	public final void a() {
		Log.e("YSybedorStorage:", "onRequestConnectionError");
	}

	@Override
	public final void a(Request request, Bundle resultData) {
		Log.d("YSybedorStorage:", "onRequestFinished");
		request.a();
	}

	@Override
	public final void b() {
		Log.e("YSybedorStorage:", "onRequestDataError");
	}

	@Override
	public final void c() {
		Log.e("YSybedorStorage:", "onRequestCustomError");
	}

}
