/*
 * Shows a short toast with the message over the login view. showMsg posts it, so background
 * threads can report errors.
 */
package cn.sybedor.android.sdk.ui;

import android.widget.Toast;

class ToastRunnable implements Runnable {

	final KPLoginView loginView;
	private final String message;
	
	ToastRunnable(KPLoginView view, String text) {
		loginView = view;
		message = text;
	}

	@Override
	public final void run() {
		Toast.makeText(loginView, message,
				Toast.LENGTH_SHORT).show();
	}
}
