package cn.sybedor.android.sdk;

import cn.sybedor.android.sdk.net.KPOpenAPI;
import cn.sybedor.android.sdk.net.LoginHelper;
import cn.sybedor.client.session.OauthSession;

/**
 * 这个类 是对云盘的api的封装，提供认证和文件操作api接口
 * @see KPOpenAPI
 * @see LoginHelper
 *
 */
public class KPManager {
	
	private static OauthSession session;
	private static LoginHelper loginHelper;
	private static KPOpenAPI openAPI;
	
	/**
	 * 获取认证对象
	 * @return
	 */
	public static LoginHelper getLoginHelper(){
		// Before init the session is null. A helper built then is kept until init replaces it.
		if(loginHelper==null){
			loginHelper = new LoginHelper(session);
		}
		return loginHelper;
	}
	
	/**
	 * 获取api对象，对文件进行操作
	 * @return
	 */
	public static KPOpenAPI getOpenAPI(){
		// Same rule as getLoginHelper.
		if(openAPI==null){
			openAPI = new KPOpenAPI(session);
		}
		return openAPI;
	}
	
	/**
	 * 初始化会话
	 * @param consumerKey
	 * @param consumerSecret
	 */
	public static void init(String consumerKey,String consumerSecret){
		// Each init makes a fresh session and new helpers. Objects fetched earlier keep the old
		// session.
		session = new OauthSession(consumerKey,consumerSecret);
		loginHelper = new LoginHelper(session);
		openAPI = new KPOpenAPI(session);
	}
	
	
	/**
	 * 初始化会话
	 * @param consumerKey
	 * @param consumerSecret
	 * @param authToken
	 * @param authTokenSecret
	 */
	public static void init(String consumerKey,String consumerSecret,String authToken,String authTokenSecret){
		// The token has to be set after init, because init replaces the session.
		init(consumerKey, consumerSecret);
		session.setAuthToken(authToken, authTokenSecret);
	}
	
	/**
	 * 设置认证信息，认证信息过期时可以重新设置
	 * @param authToken
	 * @param authTokenSecret
	 */
	public static void setAuthToken(String authToken,String authTokenSecret){
		// Needs a prior init. Otherwise session is null and this throws NullPointerException.
		session.setAuthToken(authToken, authTokenSecret);
	}
}
