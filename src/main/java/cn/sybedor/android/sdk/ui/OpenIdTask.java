/*
 * Requests the QQ open id for an access token off the UI thread. The answer arrives in an
 * OpenIdCallback, which keeps this task to reach the helper's context and keeps the token for
 * loginByQQ.
 */
package cn.sybedor.android.sdk.ui;

import android.os.AsyncTask;

import com.tencent.tauth.TencentOpenAPI;

final class OpenIdTask extends AsyncTask<Object, Integer, Object> {

	final QQAuthReceiver receiver;
	private final String accessToken;

	OpenIdTask(QQAuthReceiver authReceiver, String access) {
		receiver = authReceiver;
		accessToken = access;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		TencentOpenAPI.openid(accessToken, new OpenIdCallback(this,
				accessToken));
		return null;
	}
}
