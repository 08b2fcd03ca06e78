/*
 * Shows the login page in a full-screen, title-less dialog whose WebView loads the given URL with
 * JavaScript on and sends page events to an AuthWebViewClient bound to this dialog. The WebView is
 * built only in onCreate, so the back-key handling relies on the dialog having been shown first.
 * Pressing back steps through the page history, and only when none is left does it report a cancel
 * to the listener and close the dialog.
 */
package com.taldador.webauth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class AuthDialog extends Dialog {
	ProgressDialog progressDialog;
	final WebAuthSession session;
	private FrameLayout container;
	
	private String url;
	
	AuthListener listener;
	private WebView webView;
	
	protected AuthDialog(WebAuthSession session, Context context, String url, AuthListener listener) {
		super(context, android.R.style.Theme_Black_NoTitleBar); // 使用一个黑色背景的Theme
		this.session = session;
		this.url = url; 
		this.listener = listener;
		// Panning instead of resizing keeps the page layout fixed when the soft keyboard opens
		// over a login form.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public final void onBackPressed() {
		if (this.webView.canGoBack()) {
			// 网页可后退时只后退，不关闭对话框
			this.webView.goBack();
			return;
		} else {
			this.listener.onCancel();
		}
		// Reached only when there is no page history left and after onCancel, so the listener
		// hears of the cancel before the dialog is closed.
		super.onBackPressed();
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.progressDialog = new ProgressDialog(getContext());
		this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.container = new FrameLayout(getContext());
		LinearLayout controlLayout = new LinearLayout(getContext());
		this.webView = new WebView(getContext());
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setWebViewClient(new AuthWebViewClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.loadUrl(this.url);
		this.webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		controlLayout.setPadding(10, 10, 10, 10);
		controlLayout.addView(this.webView);
		this.container.addView(controlLayout);
		setContentView(this.container);
	}
	
}
