/*
 * Sits between the web dialog and the caller's listener. Cancels pass straight through. A
 * completed login is first copied into the session and is forwarded only if the session then
 * reports itself valid. Errors go to the listener stored on the session, which authorize sets to
 * the same object passed in here.
 */
package com.taldador.webauth;

import android.os.Bundle;
import android.webkit.CookieSyncManager;

final class AuthDialogListener implements AuthListener {
	final WebAuthSession session;
	private final AuthListener listener;
	
	AuthDialogListener(WebAuthSession session, AuthListener listener) {
		this.session = session;
		this.listener = listener;
	}
	@Override
	public final void onCancel() { // 用户取消登录，直接转给下一个监听器
		this.listener.onCancel();
	}
	
	@Override
	public final void onComplete(Bundle bundle) { // 将bundle中的信息存入session，令牌有效时再转给listener
		CookieSyncManager.getInstance().sync();
		this.session.setAccessToken(bundle.getString("access_token"));
		this.session.setExpiresIn(bundle.getString("expires_in")); // token有效期，为0时不过期
		this.session.setSessionKey(bundle.getString("session_key"));
		this.session.setSessionSecret(bundle.getString("session_secret"));
		if (this.session.isValid()) {
			this.listener.onComplete(bundle);
		} else {
			this.listener.onError("access_token not valid");
		}
	}
	
	@Override
	public final void onError(String message) {
		this.session.listener.onError(message);
	}
}
