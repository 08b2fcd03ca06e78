/*
 * Drives the browser login for one client ID. authorize clears session cookies, checks the
 * INTERNET permission, builds the authorize URL from the base URL, client ID and scopes, and shows
 * an AuthDialog wired to an AuthDialogListener. parseUrl turns a returned URL's query and fragment
 * into one Bundle of decoded parameters.
 */
package com.taldador.webauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

final class WebAuthSession extends Session{
	AuthListener listener;
	
	public WebAuthSession(String clientId) {
		super(clientId);
	}
	
	
	/**
	 * 解析Url中query和fragment部分的参数
	 * @param urlString url。
	 * @return 包含参数的bundle。
	 */
	static Bundle parseUrl(String urlString) {
		try {
			URL url = new URL(urlString);
			Bundle queryResultBundle = parseQuery(url.getQuery());
			// Fragment values are added last and win on duplicate keys: for cb?a=1#a=2&b=3 the
			// bundle holds a=2 and b=3.
			queryResultBundle.putAll(parseQuery(url.getRef()));
			return queryResultBundle;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	private static Bundle parseQuery(String queryString) {
		Bundle queryResultBundle = new Bundle();
		if (queryString != null) {
			String[] pairs = queryString.split("&");
			for (String strItem : pairs) {
				// A pair with no value has no keyValue[1], so the catch skips it. Because split
				// drops trailing empty strings, k= is skipped as well, and for x=1=2 only 1 is
				// kept.
				String[] keyValue = strItem.split("=");
				try {
					queryResultBundle.putString(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return queryResultBundle;
	}

	/**
	 * 请求登录
	 * @param context 上下文
	 * @param scope 权限
	 * @param authListener 授权监听器
	 * @return 返回是否请求登录
	 */
	public final boolean authorize(Context context, String[] scope, AuthListener authListener) {
		if (authListener == null) {
			return false;
		}

		// 移除会话cookie
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		cm.removeSessionCookie();
		CookieSyncManager.getInstance().sync();

		// The listener is stored before the permission check so that the error below, and later
		// AuthDialogListener.onError through session.listener, both reach it.
		this.listener = authListener;

		// 询问运行本程序的app是否已经授予了指定的权限
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
			this.listener.onError("Application requires permission to access the Internet");
			return false;
		}
		AuthDialogListener dialogListener = new AuthDialogListener(this, authListener);
		String scopeParam = "";
		// Scopes are joined with spaces, so {"read","write"} gives &scope=read write, and an empty
		// array adds no scope parameter.
		if (scope.length > 0) {
			// 将权限数组，转化为以空格隔开的字符串
			scopeParam = "&scope=" + TextUtils.join(" ", scope);
		}
		String baseUrl = oauthAuthorizeUrl + "&client_id=" + getClientId();
		String authUrl = scopeParam.length() == 0 ? baseUrl : baseUrl + scopeParam;
		// 弹出AuthDialog，加载授权页面
		new AuthDialog(this, context, authUrl, dialogListener).show();
		return true;
	}
	
}
