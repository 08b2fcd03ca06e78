/*
 * OK-button handler for ColorPickerDialog: it converts the shared hsv state to an opaque color and
 * passes it to the dialog's PositionListener when one is set.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;
import android.graphics.Color;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final ColorPickerDialog owner;
	PositiveClickListener(ColorPickerDialog owner) {
		this.owner = owner;
	}
    public void onClick(DialogInterface dialog, int which) {
        if(this.owner.listener != null)
        	this.owner.listener.onPositionChanged(Color.HSVToColor(this.owner.hsv));
    }
}
