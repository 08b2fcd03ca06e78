/*
 * Runnable posted back through a Handler. It packs the access token, session key and expiry into a
 * TokenInfo and passes it to the result listener's onResult, so the caller receives the result on
 * the handler's thread.
 */
package com.taldador.webauth;

final class TokenDeliverTask implements Runnable {
	final TokenParseTask parseTask;
	private final String accessToken;
	private final String expiresIn;
	private final AuthResultListener listener;
	private final String sessionKey;
	
	/**
	 * token传递任务
	 * @param parseTask
	 * @param accessToken token
	 * @param sessionKey sessionKey
	 * @param expiresIn token有效期
	 * @param listener listener
	 * 
	 */
	TokenDeliverTask(TokenParseTask parseTask, String accessToken, 
			String sessionKey, String expiresIn, AuthResultListener listener) {
		this.parseTask = parseTask;
		this.accessToken = accessToken;
		this.sessionKey = sessionKey;
		this.expiresIn = expiresIn;
		this.listener = listener;
	}
	
	/**
	 * 传递token，授权成功后发送通知。
	 */
	@Override
	public final void run() {
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.setAccessToken(this.accessToken);
		tokenInfo.setSessionKey(this.sessionKey);
		tokenInfo.setExpiresIn(this.expiresIn);
		// The session secret is never set here, so getSessionSecret on this TokenInfo returns
		// null.
		this.listener.onResult(tokenInfo);
	}
	
}
