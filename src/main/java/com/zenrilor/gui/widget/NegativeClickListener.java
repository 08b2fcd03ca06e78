package com.zenrilor.gui.widget;

import android.content.DialogInterface;

/**
 * Cancel leaves the listener untouched and does not restore the previous colour.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
	final ColorPickerDialog owner;
	NegativeClickListener(ColorPickerDialog owner) {
		this.owner = owner;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing is reported to the listener when the dialog is dismissed
    }
}
