/*
 * Receives the outcome of web sign-in: a cancel, an error message, or the token details.
 */
package com.taldador.webauth;

/**
 * 接收网页授权的结果：取消、错误，或令牌信息。
 */
public interface AuthResultListener {
	public abstract void onCancel();
	
	public abstract void onError(String message);
	
	public abstract void onResult(TokenInfo tokenInfo);
}
