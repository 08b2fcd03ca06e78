/*
 * Completes QQ login once the open id is known. The helper's context activity gets a KPAuth from
 * loginByQQ using the saved access token and the id, receives it as its result, and is finished.
 * When that activity is KPAuthView, nothing waits on its result, so the KPAuth is broadcast here
 * instead.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.Intent;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.util.Util;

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
			// The helper's context is cast to Activity. Any exception from here on is printed and
			// the screen stays open.
			Activity view = (Activity) QQLoginHelper.getContext(task.receiver.loginHelper);
			KPAuth auth = KPManager.getLoginHelper().loginByQQ(accessToken, openId);
			view.setResult(Activity.RESULT_OK, new Intent().putExtra("kp_access_token", auth.getToken()).putExtra("kp_access_secret", auth.getSecret()));
			if (view instanceof KPAuthView) Util.broadcastAuth(view, auth);
			view.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
