package com.zenrilor.gui.widget;

import android.content.DialogInterface;

/**
 * Back or an outside tap reports nothing, the same as the Cancel button.
 */
final class ColorDialogCancelListener implements DialogInterface.OnCancelListener {
	final ColorPickerDialog owner;
	ColorDialogCancelListener(ColorPickerDialog owner) {
		this.owner = owner;
	}
    @Override
    public void onCancel(DialogInterface dialog) {
        // nothing is reported to the listener when the dialog is canceled
    }
}
