/*
 * Cancel button handler for the create-store dialog shown from the preferences screen; nothing is
 * created and the current store stays open.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

/**
 * Closes through cancel, so any cancel listener on the dialog also runs.
 */
final class CreateStoreCancelListener implements DialogInterface.OnClickListener
{
	final MainPreferences	  preferences;
	
	CreateStoreCancelListener(final MainPreferences preferences)
	{
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
