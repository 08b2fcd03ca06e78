/*
 * Registers on a background thread with the email, password and verification code. It returns the
 * new account's token and secret as the login view's result, using the same extras as LoginTask,
 * and finishes the view. On KPException, reset clears the password and code and loads a new image,
 * and the error text is shown.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPException;

class RegisterTask extends AsyncTask<Object, Integer, Object> {

	final KPLoginView loginView;
	private final String username;
	private final String password;
	private final String verCode;
	
	RegisterTask(KPLoginView view, String name, String pwd, String code) {
		loginView = view;
		username = name;
		password = pwd;
		verCode = code;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			KPAuth auth = KPManager.getLoginHelper().register(username, password, verCode);
			loginView.setResult(Activity.RESULT_OK, new Intent().putExtra("kp_access_token", auth.getToken()).putExtra("kp_access_secret", auth.getSecret()));
			loginView.finish();
		} catch (KPException e) {
			loginView.reset();
			loginView.showMsg(e.getErrorInfo());
		}
		return null;
	}
}
