/*
 * Clears the password after a failed attempt. In register mode it also clears the typed code and
 * loads a new image.
 */
package cn.sybedor.android.sdk.ui;

class ResetRunnable implements Runnable {
	final KPLoginView loginView;
	ResetRunnable(KPLoginView view) {
		loginView = view;
	}

	@Override
	public final void run() {
		loginView.pwdView.setText("");
		if (loginView.mode == KPLoginView.MODE_REGISTER){
			loginView.doSetImg();
			loginView.verView.setText("");
		}		
	}
}
