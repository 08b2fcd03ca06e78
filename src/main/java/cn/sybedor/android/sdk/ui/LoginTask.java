package cn.sybedor.android.sdk.ui;

import android.os.AsyncTask;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.android.sdk.util.Util;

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
			Util.broadcastAuth(loginView, auth);
			loginView.finish();
		} catch (KPException e) {
			loginView.reset();
			loginView.showMsg(e.getErrorInfo());
		}
		return null;
	}
}
