package com.zenrilor.note.sybedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SybedorAuthReceiver extends BroadcastReceiver {
	
	private YSybedorStorage storage;
	
	SybedorAuthReceiver(YSybedorStorage storage) {
		this.storage = storage;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String accessToken = intent
				.getStringExtra("kp_access_token");
		String accessSecret = intent
				.getStringExtra("kp_access_secret");

		storage.setUserToken(accessToken);
		storage.setUserSecret(accessSecret);

		if (storage.authListener != null) {
			Bundle bundle = new Bundle();
			bundle.putString("token", accessToken);
			bundle.putString("name", storage.getDisplayName());
			bundle.putString("secret", accessSecret);
			bundle.putParcelable("CloudStorage", storage);

			storage.authListener.a(null, bundle);
		}

	}
}
