/*
 * Cancel button handler for the preferences screen's delete-store dialog; choosing it removes
 * nothing and only cancels the dialog.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

/********
 * 取消对话框的监听器
 ************************************************************************************/
final class DeleteStoreCancelListener implements
		DialogInterface.OnClickListener {
	final MainPreferences preferences;

	DeleteStoreCancelListener(final MainPreferences preferences) {
	    super();
	    this.preferences = preferences;
	}
	
	//点击时关闭对话框
	@Override
	public final void onClick(final DialogInterface dialog, final int arg1) {
		// cancel() dismisses the dialog and runs its cancel listener if one is set.
		dialog.cancel();
	}
}
