/*
 * Copies each checkbox toggle in a multi-choice dialog into the preference's checkedStates.
 * Because which is the entry index, that array needs a slot for every entry.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
	final MultiIconListPreference preference;
	
	MultiChoiceClickListener(MultiIconListPreference preference) {
		this.preference = preference;
	}
	
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		preference.checkedStates[which] = isChecked;
	}
}
