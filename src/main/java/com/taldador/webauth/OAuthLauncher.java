/*
 * Public entry point: start opens the login flow for a client ID and scopes, wrapping the caller's
 * result listener in a ListenerAdapter.
 */
package com.taldador.webauth;

import android.content.Context;

/**
 * web权限验证
 */
public final class OAuthLauncher {
	private String[] defaultScopes = { "basic", "netdisk" };

	public static void start(Context context, String clientId,
			String[] scopes, AuthResultListener listener) {
		new WebAuthSession(clientId).authorize(context, scopes, new ListenerAdapter(listener));
	}
}
