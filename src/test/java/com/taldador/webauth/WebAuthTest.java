/*
 * Tests the OAuth sign-in dialog under Robolectric against a local session-key server that each
 * test starts and stops. setUp points Attachment.sessionKeyUrl at that server before any sign-in,
 * so the token step asks it for the session key. A test calls start to open the dialog and get its
 * web view. It then feeds the dialog's WebViewClient a URL resolved against the page last loaded,
 * and reads the single listener callback through outcome, which drives the main looper until one
 * arrives.
 */
package com.taldador.webauth;

import static com.zenrilor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldador.webauth.server.SessionKeyServer;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** OAuthLauncher.start shows the sign-in page and hands the listener the redirect's outcome. */
@RunWith(RobolectricTestRunner.class)
public class WebAuthTest {
	private SessionKeyServer sessionKeys;
	private Activity activity;
	/** What the listener was told: "cancel", "error <message>" or the TokenInfo. */
	private final List<Object> got = new CopyOnWriteArrayList<Object>();
	private final AuthResultListener listener = new AuthResultListener() {
		public void onCancel() {
			got.add("cancel");
		}

		public void onError(String message) {
			got.add("error " + message);
		}

		public void onResult(TokenInfo tokenInfo) {
			got.add(tokenInfo);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, and getUrl reports the port it chose, so
		// parallel runs don't collide.
		sessionKeys = SessionKeyServer.start(0);
		Attachment.sessionKeyUrl = sessionKeys.getUrl();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// INTERNET is granted here because the launcher checks it; the last test denies it to
		// reach the permission error.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void tearDown() {
		sessionKeys.stop();
	}

	/**
	 * Searches depth-first in child order and returns the first WebView, or null if there is none;
	 * the loop condition also keeps non-groups from being cast.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = findWebView(((ViewGroup) v).getChildAt(i));
			if (w != null)
				return w;
		}
		return null;
	}

	/** Starts the sign-in; the dialog's web view. */
	private WebView start() {
		OAuthLauncher.start(activity, "client-1", new String[] { "basic", "netdisk" }, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The web view sits somewhere inside the dialog's window, so the whole decor view is
		// searched.
		return findWebView(dialog.getWindow().getDecorView());
	}

	/** The redirect beside the sign-in page, the outcome in its fragment; true when the dialog took it. */
	private static boolean redirect(WebView web, String fragment) throws Exception {
		return open(web, "login_success#" + fragment);
	}

	/** Opens a page beside the sign-in page the web view loaded; true when the dialog took it. */
	private static boolean open(WebView web, String page) throws Exception {
		WebViewClient client = shadowOf(web).getWebViewClient();
		return client.shouldOverrideUrlLoading(web, new URL(new URL(shadowOf(web).getLastLoadedUrl()), page).toString());
	}

	private Object outcome() throws Exception {
		// Exactly one outcome is required, so a second callback fails the test; removing it leaves
		// the list empty for the next start in the same test.
		waitFor(() -> !got.isEmpty());
		assertEquals(1, got.size());
		return got.remove(0);
	}

	@Test
	public void signInRedirectGivesTokenInfo() throws Exception {
		WebView web = start();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Session.oauthAuthorizeUrl));
		// The scopes are joined with a plain space, unencoded, after the client id.
		assertTrue(url, url.endsWith("&client_id=client-1&scope=basic netdisk"));
		assertFalse(open(web, "login?u=1")); // a page of the sign-in itself stays
		// The fragment fields come in a different order than the URL gives them, so the parsing
		// can't depend on order.
		assertTrue(redirect(web, "expires_in=3600&access_token=AT1&session_secret=S&session_key=K"));
		TokenInfo info = (TokenInfo) outcome();
		assertEquals("AT1", info.getAccessToken());
		assertEquals("3600", info.getExpiresIn());
		assertFalse(info.getSessionKey().isEmpty());
		// The session key must equal what the server returns for AT1, whatever session_key the
		// fragment carried.
		assertEquals(new Attachment("AT1").requestSessionKey(), info.getSessionKey()); // the service's key for AT1
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelErrorExpiredTokenAndNoInternet() throws Exception {
		start();
		// Back on the dialog is the cancel path, and it also dismisses the dialog.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertEquals("cancel", outcome());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Each start opens a fresh dialog; the error code and the URL-decoded description are
		// joined as "code: description".
		assertTrue(redirect(start(), "error=access_denied&error_description=user%20denied"));
		assertEquals("error access_denied: user denied", outcome());
		// A negative expires_in makes the token invalid, and the listener reports an error instead
		// of a TokenInfo.
		assertTrue(redirect(start(), "access_token=AT2&expires_in=-60"));
		assertEquals("error access_token not valid", outcome());

		// The last dialog is kept so the check below can tell whether denying INTERNET opened a
		// new one: either none was created or the new one isn't showing.
		Dialog last = ShadowDialog.getLatestDialog();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		OAuthLauncher.start(activity, "client-1", new String[0], listener);
		assertEquals("error Application requires permission to access the Internet", outcome());
		assertTrue(ShadowDialog.getLatestDialog() == last || !ShadowDialog.getLatestDialog().isShowing());
	}
}
