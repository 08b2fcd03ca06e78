/*
 * Background task that reads the token fields from the login bundle and fetches a session key for
 * a non-empty access token. It then posts a TokenDeliverTask to the given Handler, so the listener
 * is called on the handler's thread rather than on this one.
 */
package com.taldador.webauth;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

final class TokenParseTask implements Runnable {
	private final Bundle bundle;
	private final Handler handler;
	private final AuthResultListener listener;
	final ListenerAdapter adapter;
	
	TokenParseTask(ListenerAdapter adapter, Bundle bundle, Handler handler, AuthResultListener listener) {
		this.adapter = adapter;
		this.bundle = bundle;
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
	public final void run() { // 执行线程
		String accessToken = this.bundle.getString("access_token"); // 授权返回的token
		String expiresIn = this.bundle.getString("expires_in"); // token有效期
		String refreshToken = this.bundle.getString("refresh_token");
		Log.e("baidu", "access_token received: " + (accessToken != null));
		Log.e("baidu", "refreshToken received: " + (refreshToken != null));
		// A null or empty token ends the task silently: the listener gets neither a result nor an
		// error.
		if ((accessToken == null) || (accessToken.length() <= 0)) {
			return;
		} else {
			String sessionKey = new Attachment(accessToken).requestSessionKey();
			// 通过handler回到创建它的线程投递结果
			this.handler.post(new TokenDeliverTask(this, accessToken, sessionKey, expiresIn, this.listener));
		}
	}
	
}
