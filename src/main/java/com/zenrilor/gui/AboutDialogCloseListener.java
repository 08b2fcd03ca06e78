/*
 * Click handler for the about dialog's close button; it keeps the preferences screen only as a
 * reference and acts on the dialog alone.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

/**
 * Closes through cancel, so any cancel listener on the dialog runs too.
 */
final class AboutDialogCloseListener implements DialogInterface.OnClickListener
{
	final MainPreferences	  preferences;
	
	AboutDialogCloseListener(final MainPreferences preferences)
	{
		this.preferences = preferences;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
