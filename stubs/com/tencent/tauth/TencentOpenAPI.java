// Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth): no QQ service is reached; the openid of a
// token handed out by the TAuthView stand-in is the part after its "-".
package com.tencent.tauth;

import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	/** Answers the QQ user id (openid) the access token belongs to, on the calling thread. */
	public static void openid(String accessToken, Callback callback) {
		int dash = accessToken == null ? -1 : accessToken.indexOf('-');
		if (dash < 0)
			callback.onFail("invalid access token");
		else
			callback.onSuccess(accessToken.substring(dash + 1));
	}
}
