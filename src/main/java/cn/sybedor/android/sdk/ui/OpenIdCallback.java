package cn.sybedor.android.sdk.ui;

import com.tencent.tauth.http.Callback;

final class OpenIdCallback implements Callback {

	final OpenIdTask task;
	private final String accessToken;

	OpenIdCallback(OpenIdTask openIdTask, String access) {
		task = openIdTask;
		accessToken = access;
	}

	public final void onFail(String error) {

	}

	public final void onSuccess(String openId) {
		try {
			new LoginTask((KPLoginView) QQLoginHelpler.getContext(task.receiver.loginHelper), openId,
					accessToken).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
