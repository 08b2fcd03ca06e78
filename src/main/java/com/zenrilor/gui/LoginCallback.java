/*
 * Handles the reply to a login request from LoginActivity, keeping the name and password entered
 * for that attempt. When the reply's "object" text begins with OK, it stores them as the last
 * account, closes the login screen and asks CloudStorageManager to load the profile from the
 * cloud. Every other outcome, including the three error callbacks, logs the cause and shows the
 * login-failure toast.
 */
package com.zenrilor.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.R;
import com.zenrilor.note.core.CloudStorageManager;

final class LoginCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final LoginActivity owner;
	private final String user;
	private final String password;

	LoginCallback(LoginActivity owner, final String user,
			final String password) {
        this.owner = owner;
		this.user = user;
		this.password = password;
	}

	@Override
	public final void onRequestFinished(Request request, Bundle response) {
		if (response == null) {
			Log.e("login:", "failed");
			Toast.makeText(this.owner, R.string.message_login_failure,
					Toast.LENGTH_LONG).show();
			return;
		}
		String resstr = "";
		// Appending to "" turns a missing value into the text "null". That text does not begin
		// with OK, so it ends in the failure toast.
		resstr += response.getString("object");
		if (resstr != null) {
			String toc = resstr;
			// Only the first two characters are compared, so "OK" and "OK:1" both pass. A
			// one-character reply such as "O" is compared whole and fails.
			if (resstr.length() >= 2)
				toc = resstr.substring(0, 2);
			if (toc.compareTo("OK") == 0) {
				Log.i("login:", "OK");
				// now save account information
				SharedPreferences config = PreferenceManager
						.getDefaultSharedPreferences(this.owner);
				SharedPreferences.Editor edit = config.edit();
				edit.putString("lastUser", this.user);
				edit.putString("lastUserPasswd", this.password);
				// commit writes the preferences synchronously, before the activity finishes.
				edit.commit();
				this.owner.finish();
				CloudStorageManager csm = CloudStorageManager.getInstance();
				csm.loadProfileFromCloud();
				// Returning here skips the failure toast below, which every other path reaches.
				return;
			} else
				Log.e("login:", "failed");
		} else
			Log.e("login:", "failed");
		Toast.makeText(this.owner, R.string.message_login_failure,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onRequestConnectionError() {
		Log.e("login:", "ConnectionError");
		Toast.makeText(this.owner, R.string.message_login_failure,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onRequestDataError() {
		Log.e("login:", "DataError");
		Toast.makeText(this.owner, R.string.message_login_failure,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onRequestCustomError() {
		Log.e("login:", "CustomError");
		Toast.makeText(this.owner, R.string.message_login_failure,
				Toast.LENGTH_LONG).show();
	}
}
