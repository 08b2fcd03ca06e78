/*
 * Puts a loaded verification image into the login view's image view. It runs on the UI thread and
 * reaches the view through listener, its task and that task's loginView.
 */
package cn.sybedor.android.sdk.ui;

import android.graphics.drawable.Drawable;

class SetImageRunnable implements Runnable {
	final VerImgListener listener;
	private final Drawable drawable;

	SetImageRunnable(VerImgListener listener, Drawable drawable) {
		this.listener = listener;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		listener.verCodeTask.loginView.verImg.setImageDrawable(drawable);
	}
}
