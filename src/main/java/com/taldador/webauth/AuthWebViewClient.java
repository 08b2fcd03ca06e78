/*
 * Watches each URL the web view loads during sign-in and reports the first one that carries a
 * result. The finished flag lets that result, or a load error, reach the dialog's listener at most
 * once before the dialog closes.
 */
package com.taldador.webauth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the dialog's progress while a page loads and catches the sign-in redirect: the page the
 * server sends the browser to after the login (redirect_uri=oob), with the token or an error in the
 * query or fragment. Its parameters go to the dialog's listener once, then the dialog closes.
 */
final class AuthWebViewClient extends WebViewClient {
	final AuthDialog dialog;
	/**
	 * Set once a result or an error has been reported; later redirects and errors are then
	 * ignored.
	 */
	private boolean finished = false;
	
	AuthWebViewClient(AuthDialog dialog) {
		this.dialog = dialog;
	}
	
	private static boolean isRedirect(String url, Bundle values) {
		// Any URL whose parsed parameters hold access_token or error counts, whatever its host or
		// path.
		return url != null && (values.containsKey("access_token") || values.containsKey("error"));
	}
	
	/**
	 * 处理授权回调页面，返回是否已处理
	 */
	private boolean handleRedirect(String url) {
		Bundle values = WebAuthSession.parseUrl(url);
		// Once finished, this returns true, so shouldOverrideUrlLoading swallows further
		// navigation. Unrelated pages return false and load normally.
		if (finished || !isRedirect(url, values)) {
			return finished;
		}
		finished = true;
		String error = values.getString("error");
		if (error != null) {
			String description = values.getString("error_description");
			// For example, error "access_denied" with error_description "User denied" is reported
			// as "access_denied: User denied".
			dialog.listener.onError(description != null ? error + ": " + description : error);
		} else {
			dialog.listener.onComplete(values);
		}
		close();
		return true;
	}
	
	private void close() {
		if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
			dialog.progressDialog.dismiss();
		}
		dialog.dismiss();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleRedirect(url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A redirect that did not pass through shouldOverrideUrlLoading is caught here, and
		// loading stops so the result page is never shown.
		if (handleRedirect(url)) {
			view.stopLoading();
			return;
		}
		super.onPageStarted(view, url, favicon);
		if (dialog.progressDialog != null && !dialog.progressDialog.isShowing()) {
			dialog.progressDialog.show();
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// After finishing, close has already dismissed the progress dialog, so it is left alone
		// here.
		if (!finished && dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
			dialog.progressDialog.dismiss();
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (!finished) {
			finished = true;
			dialog.listener.onError(description);
			close();
		}
	}
}
