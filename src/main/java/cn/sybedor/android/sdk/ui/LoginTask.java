/*
 * Logs in on a background thread by exchanging the email and password for a KPAuth through the
 * login helper. It sets the login view's result with the "kp_access_token" and "kp_access_secret"
 * extras that KPAuthView.onActivityResult reads, then finishes the view. On KPException it calls
 * reset to clear the password and showMsg to display the error text; both post to the UI thread.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPException;

class LoginTask extends AsyncTask<Object, Integer, Object> {
	
	final KPLoginView loginView;
	private final String username;
	private final String password;
	LoginTask(KPLoginView view, String usernmStr, String pwdStr) {
		loginView = view;
		username = usernmStr;
		password = pwdStr;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			KPAuth auth = KPManager.getLoginHelper().xAccessToken(username,
					password);
			// The result must be set before finish so that the calling activity receives it.
			loginView.setResult(Activity.RESULT_OK, new Intent().putExtra("kp_access_token", auth.getToken()).putExtra("kp_access_secret", auth.getSecret()));
			loginView.finish();
		} catch (KPException e) {
			loginView.reset();
			loginView.showMsg(e.getErrorInfo());
		}
		return null;
	}
}
