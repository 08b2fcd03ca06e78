package cn.sybedor.android.sdk.ui;

import android.os.AsyncTask;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.android.sdk.util.Util;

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
			Util.broadcastAuth(loginView, auth);
			loginView.finish();
		} catch (KPException e) {
			loginView.reset();
			loginView.showMsg(e.getErrorInfo());
		}
		return null;
	}
}
