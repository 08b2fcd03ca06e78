/*
 * Handles the contribution dialog's close button on the preferences screen; the screen is only
 * held as a reference, and the dialog is cancelled rather than just dismissed.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

/**
 * Closes through cancel, so a cancel listener set on the dialog also runs.
 */
final class ContributeDialogCloseListener implements DialogInterface.OnClickListener
{
    final MainPreferences	  preferences;
    
    ContributeDialogCloseListener(final MainPreferences preferences)
    {
        this.preferences = preferences;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
    
}
