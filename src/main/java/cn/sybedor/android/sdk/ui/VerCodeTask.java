/*
 * Fetches a verification image off the UI thread. It asks the login helper for the image source
 * string, and ImgLoader loads it and reports to a VerImgListener. On KPException, reset and
 * showMsg run on the UI thread.
 */
package cn.sybedor.android.sdk.ui;

import android.os.AsyncTask;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.net.ImgLoader;
import cn.sybedor.android.sdk.net.KPException;

class VerCodeTask extends AsyncTask<Object, Integer, Object> {
	
	final KPLoginView loginView;
	VerCodeTask(KPLoginView view) {
		loginView = view;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		try {
			String verCode = KPManager.getLoginHelper().verCode();
			ImgLoader loader = new ImgLoader(verCode, new VerImgListener(this));
			loader.load();
		} catch (KPException e) {
			loginView.reset();
			loginView.showMsg(e.getErrorInfo());
		}
		return null;
	}
}
