/*
 * Receives ImgLoader's result for a verification image. On success it posts the drawable to the UI
 * thread through SetImageRunnable. On failure it only prints the stack trace, so the previous
 * image stays.
 */
package cn.sybedor.android.sdk.ui;

import android.graphics.drawable.Drawable;

import cn.sybedor.android.sdk.net.ImgLoader.ImgLoadListener;

class VerImgListener implements ImgLoadListener {

	final VerCodeTask verCodeTask;
	VerImgListener(VerCodeTask task) {
		verCodeTask = task;
	}

	@Override
	public final void onFail(Exception e) {
		e.printStackTrace();
	}

	@Override
	public final void onSuccess(Drawable draw) {
		verCodeTask.loginView.runOnUiThread(new SetImageRunnable(this, draw));
	}
}
