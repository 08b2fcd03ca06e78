// Stand-in for the Dropbox SDK's sign-in activity (com.dropbox.client2.android.AuthActivity). No web
// page: it signs the app into the local folder that plays Dropbox (see com.dropbox.client2.DropboxAPI),
// hands back a fresh access token pair and the account's uid in the static result, and finishes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class AuthActivity extends Activity {
	/** Result of the last sign-in (extras ACCESS_TOKEN, ACCESS_SECRET, UID), null until one succeeds. */
	public static Intent result = null;

	/**
	 * Checks that a sign-in can start (an app key is given and this activity is declared) and
	 * forgets the previous result.
	 */
	public static boolean checkAppBeforeAuth(Context context, String appKey) {
		result = null;
		if (appKey == null || appKey.length() == 0) {
			Log.w("AuthActivity", "no app key");
			return false;
		}
		if (context.getPackageManager().resolveActivity(new Intent(context, AuthActivity.class), 0) == null) {
			Log.w("AuthActivity", "AuthActivity is not declared in the manifest");
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = null;
		String key = getIntent().getStringExtra("EXTRA_INTERNAL_APP_KEY");
		String secret = getIntent().getStringExtra("EXTRA_INTERNAL_APP_SECRET");
		if (key == null || key.length() == 0 || secret == null || secret.length() == 0) {
			setResult(RESULT_CANCELED);
		} else {
			Intent signedIn = new Intent();
			signedIn.putExtra("ACCESS_TOKEN", UUID.randomUUID().toString().replace("-", ""));
			signedIn.putExtra("ACCESS_SECRET", UUID.randomUUID().toString().replace("-", ""));
			signedIn.putExtra("UID", String.valueOf(com.dropbox.client2.DropboxAPI.root().getAbsolutePath().hashCode() & 0x7fffffff));
			result = signedIn;
			setResult(RESULT_OK, signedIn);
		}
		finish();
	}
}
