/*
 * Keeps an access token, its absolute expiry time and the client id. Every read and write happens
 * under the instance lock, so threads see current values. Subclasses set the expiry from a
 * lifetime in seconds and may store a session key and secret. isValid combines the presence of a
 * token with the expiry.
 */
package com.taldador.webauth;

/**
 * 保存授权会话的令牌及其有效期。
 */
abstract class Session {
	/**
	 * Both URLs ask for the token directly (response_type=token). The client_id and scope
	 * parameters are appended after these.
	 */
	public static String xcloudAuthorizeUrl = "https://openapi.baidu.com/xcloud/1.0/authorize?response_type=token&redirect_uri=oob&display=mobile";
	public static String oauthAuthorizeUrl = "https://openapi.baidu.com/oauth/2.0/authorize?response_type=token&redirect_uri=oob&display=mobile"; //百度普通权限请求地址
	/**
	 * Held in epoch milliseconds, as computed by setExpiresIn from System.currentTimeMillis.
	 */
	private long expiresAt; //过期时间，0表示不过期
	private String accessToken = null; //访问令牌
	private String clientId; //应用Key
	private String sessionSecret;
	private String sessionKey;
	
	
	/**
	 * The token starts null, so a new session is invalid until setAccessToken is called.
	 */
	public Session(String clientId) {
		this.clientId = clientId;
	}
	
	/**
	 * 获取token的过期时间
	 */
	private long getExpiresAt() {
		// Reads under the same lock that setExpiresIn writes under, so a value set on another
		// thread is seen here.
		synchronized (this) {
			return expiresAt;
		}
	}
	
	/**
	 * 获取令牌
	 *
	 */
	private String getAccessToken() {
		synchronized (this) {
			return accessToken;
		}
	}
	
	/**
	 * 根据有效期计算过期时间。为空或为"0"时不做修改。
	 * @param expiresIn 有效期（秒）。
	 */
	protected final void setExpiresIn(String expiresIn) {
		// Null or "0" keeps the previous expiresAt. A fresh session therefore stays at 0, which
		// means it never expires.
		if (expiresIn == null || expiresIn.equals("0")) {
			return;
		} else {
			// Converts to absolute milliseconds. For example, "3600" at time T gives T +
			// 3,600,000. A non-numeric string throws NumberFormatException.
			final long expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			synchronized (this) {
				this.expiresAt = expiresAt;
			}
		}
	}
	
	/**
	 * 检验令牌的有效性
	 * @return 有令牌，且未设置过期时间或尚未过期时返回true
	 */
	public final boolean isValid() {
		// A null token is always invalid, whatever the expiry.
		return ((getAccessToken() != null) && ((getExpiresAt() == 0L) || (System.currentTimeMillis() < getExpiresAt())));
	}
	
	/**
	 * 获取app key
	 * @return app key
	 */
	public final String getClientId() {
		synchronized (this) {
			return this.clientId;
		}
	}
	
	/**
	 * 传入token
	 * @param accessToken token
	 */
	public final void setAccessToken(String accessToken) {
		// This leaves expiresAt untouched, so an expiry set for an earlier token still applies
		// until setExpiresIn changes it.
		synchronized (this) {
			this.accessToken = accessToken;
			return;
		}
	}
	
	/**
	 * 设置sessionKey
	 * @param sessionKey
	 */
	protected final void setSessionKey(String sessionKey) {
		synchronized (this) {
			this.sessionKey = sessionKey;
			return;
		}
	}
	
	/**
	 * 设置session密钥
	 * @param sessionSecret
	 */
	protected final void setSessionSecret(String sessionSecret) {
		synchronized (this) {
			this.sessionSecret = sessionSecret;
			return;
		}
	}
	
}
