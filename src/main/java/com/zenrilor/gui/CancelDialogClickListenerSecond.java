package com.zenrilor.gui;

import android.content.DialogInterface;

/**
 * Closes through cancel, so any cancel listener on the dialog runs too.
 */
final class CancelDialogClickListenerSecond implements DialogInterface.OnClickListener
{
	final MainPreferences	  preferences;
	
	CancelDialogClickListenerSecond(final MainPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
