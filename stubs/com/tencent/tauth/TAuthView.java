// Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth): a sign-in screen that signs in at once.
// It hands back an access token by the SDK's broadcast "com.tencent.auth.BROWSER" (extras access_token,
// expires_in) and closes. The QQ user is the one set by the system property tencent.openid (default a
// fixed stand-in user); the token names it after a "-".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String openid = System.getProperty("tencent.openid", "qquser");
		Intent result = new Intent("com.tencent.auth.BROWSER");
		result.putExtra("access_token", UUID.randomUUID().toString().replace("-", "") + "-" + openid);
		result.putExtra("expires_in", "7776000");
		sendBroadcast(result);
		finish();
	}
}
