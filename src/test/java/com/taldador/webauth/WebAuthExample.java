/*
 * Plays both sides of one web sign-in and prints the outcome. The listener's three callbacks each
 * print and set done, and signIn, after sending the redirect, polls that flag while idling the
 * main looper, so callbacks posted to the UI thread get their turn.
 */
package com.taldador.webauth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.taldador.webauth.server.SessionKeyServer;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The caller's part of a web sign-in, and the sign-in page's part: the replacement session-key service
 * as the setting webauth.sessionKeyUrl, OAuthLauncher.start from an activity under Robolectric, then the
 * redirect the page would send (its fragment -Dwebauth.redirect, by default a token); prints what the
 * listener receives.
 * Run: mvn -q -B test -Dtest=WebAuthExample [-Dwebauth.redirect='error=access_denied&error_description=denied']
 */
@RunWith(RobolectricTestRunner.class)
public class WebAuthExample {
	/**
	 * Set by print from whichever callback fires; the polling loop reads it between looper runs.
	 */
	private volatile boolean done;

	@Test
	public void signIn() throws Exception {
		String keys = SessionKeyServer.start(0).getUrl();
		// Set before OAuthLauncher.start so the launch sees the local service's URL.
		System.setProperty("webauth.sessionKeyUrl", keys);
		System.out.println("== Session-key service: " + keys);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// What the manifest's uses-permission grants on a device.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		OAuthLauncher.start(activity, "example-client", new String[] { "basic" }, new AuthResultListener() {
			public void onCancel() {
				print("== Cancelled");
			}

			public void onError(String message) {
				print("== Error: " + message);
			}

			public void onResult(TokenInfo info) {
				print("== Token: " + info.getAccessToken() + "\n  expires in: " + info.getExpiresIn()
						+ " s\n  session key: " + info.getSessionKey());
			}
		});
		// The dialog's one focusable view is its web view. It loads no page here, so this sends what the
		// sign-in page would: the redirect to login_success beside the page, the outcome in the fragment.
		WebView web = (WebView) ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.getFocusables(View.FOCUS_FORWARD).get(0);
		// The redirect is resolved against the page the dialog loaded, so login_success sits in
		// that page's folder: a page at /oauth/authorize gives /oauth/login_success.
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		String fragment = System.getProperty("webauth.redirect", "access_token=example-token&expires_in=3600");
		String redirect = new URL(page, "login_success#" + fragment).toString();
		// Calling the client's shouldOverrideUrlLoading directly plays the navigation the page
		// would trigger.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		// Waits at most 200 rounds of 50 ms, about 10 seconds, idling the main looper each round
		// so posted callbacks run.
		for (int i = 0; i < 200 && !done; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		if (!done)
			System.out.println("== No answer");
	}

	private void print(String s) {
		System.out.println(s);
		done = true;
	}
}
