/*
 * Keeps the username dropdown in step with typing. On each change it takes the text before any "@"
 * and rewrites every entry of the login view's suffix list to read typed-name plus "@domain".
 */
package cn.sybedor.android.sdk.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class EmailSuffixWatcher implements TextWatcher {

	final KPLoginView loginView;

	EmailSuffixWatcher(KPLoginView view) {
		loginView = view;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		String inputEmail = s.toString();
		int index = inputEmail.indexOf("@");
		if (-1 != index) {
			inputEmail = inputEmail.substring(0, index);
		}
		index = loginView.supportMailList.size();
		for (int i = 0; i < index; i++) {
			StringBuilder build = loginView.supportMailList.get(i);
			build.delete(0, build.indexOf("@"));
			build.insert(0, inputEmail);
		}
	}

}
