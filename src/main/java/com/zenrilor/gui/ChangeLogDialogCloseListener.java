/*
 * Close button handler for the change log dialog, built with the preferences screen that shows it;
 * cancelling also runs any cancel listener set on the dialog.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

final class ChangeLogDialogCloseListener implements DialogInterface.OnClickListener {
	final MainPreferences preferences;
	
	ChangeLogDialogCloseListener(MainPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only cancels the dialog; the preferences screen is not touched.
		dialog.cancel();
	}
}
