/*
 * Each tap on the verification image fetches a new image through doSetImg.
 */
package cn.sybedor.android.sdk.ui;

import android.view.View;

class RefreshImgListener implements View.OnClickListener {

	final KPLoginView loginView;
	RefreshImgListener(KPLoginView view) {
		loginView = view;
	}

	@Override
	public final void onClick(View v) {
		loginView.doSetImg();
	}
}
