/*
 * Android helpers that look up a resource ID by name and broadcast a new token pair to the app.
 */
package cn.sybedor.android.sdk.util;

import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.sdk.bean.KPAuth;

public class Util {

	/** Resource types, named as Android names them. */
	public enum ResType {
		id, layout, string, array
	}

	/** Looks a resource of the app up by name; 0 when there is none. */
	public static int getResourceID(Context context, String name, ResType type) {
		// type.name() is the constant's own name, which is why the constants are spelled as
		// Android's lowercase resource type strings.
		return context.getResources().getIdentifier(name, type.name(), context.getPackageName());
	}

	/** Tells the app the new token ("action_kp_auth" with kp_access_token and kp_access_secret). */
	public static void broadcastAuth(Context context, KPAuth auth) {
		Intent intent = new Intent("action_kp_auth");
		intent.putExtra("kp_access_token", auth.getToken());
		intent.putExtra("kp_access_secret", auth.getSecret());
		context.sendBroadcast(intent);
	}
}
