package com.zenrilor.gui;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final MainPreferences preferences;
	
	CancelDialogListener2(MainPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only cancels the dialog; the preferences screen is not touched.
		dialog.cancel();
	}
}
