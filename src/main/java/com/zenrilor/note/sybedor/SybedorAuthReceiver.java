/*
 * Finishes a sign-in started by YSybedorStorage.requestOauthRequesttoken. On the auth broadcast it
 * copies the access token and secret into its storage, then hands one result bundle to the waiting
 * listener.
 */
package com.zenrilor.note.sybedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

final class SybedorAuthReceiver extends BroadcastReceiver {
	
	private YSybedorStorage storage;
	
	SybedorAuthReceiver(YSybedorStorage storage) {
		this.storage = storage;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (storage.authListener == null || storage != YSybedorStorage.signingIn)
			return; // every Sybedor storage hears the broadcast; only the one of the latest sign-in takes it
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

			// The listener is cleared before it is called. A repeated broadcast, or one that
			// arrives during the callback, then finds authListener null and returns at the guard.
			RequestListener listener = storage.authListener;
			storage.authListener = null;
			listener.onRequestFinished(null, bundle);
		}

	}
}
