package com.taldador.webauth;

import android.os.Bundle;
import android.os.Handler;

/**
 * Adapts the AuthListener callbacks to the AuthResultListener passed to OAuthLauncher.
 */
final class ListenerAdapter implements AuthListener {
	private final AuthResultListener listener;
	ListenerAdapter(AuthResultListener listener) { // 初始化监听器
		this.listener = listener;
	}
	
	@Override
	public final void onCancel() { // 在监听器不为空的情况下直接取消。
		if (this.listener != null) {
			this.listener.onCancel();
		}
	}
	
	/**
	 * 创建一个线程用于解析token
	 *
	 * @param bundle : 授权返回的参数
	 */
	@Override
	public final void onComplete(Bundle bundle) {
		// A null bundle is dropped with no callback.
		if (bundle != null) {
			// This Handler binds to the calling thread's Looper, so results are posted back to
			// that thread. The calling thread must have a Looper.
			new Thread(new TokenParseTask(this, bundle, new Handler(), listener)).start();
		}
	}
	
	@Override
	public final void onError(String message) {
		// A null message is dropped with no callback.
		if (message != null) {
			this.listener.onError(message);
		}
	}
	
}
