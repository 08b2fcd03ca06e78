package com.zenrilor.gui;

import android.content.DialogInterface;

/**
 * Closes through cancel, so any cancel listener on the dialog also runs.
 */
final class CancelDialogClickListener implements DialogInterface.OnClickListener
{
	final MainPreferences	  preferences;
	
	CancelDialogClickListener(final MainPreferences preferences)
	{
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
