/*
 * Replaces the icon adapter with the platform multi-choice list and an OK button. The parent's
 * dialog preparation is not called, so its editor and selected index are not set here.
 */
package com.zenrilor.gui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Multi-choice list preference. OK (MultiChoiceConfirmListener) stores the checked entry values
 * joined with "X0X8XOX8X0X".
 */
public class MultiIconListPreference extends IconListPreference {
	int[] icons;
	boolean[] checkedStates;

	public MultiIconListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEntryIcons(int[] icons) {
		this.icons = icons;
	}

	public void setCheckedItems(boolean[] checked) {
		checkedStates = checked;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (entries == null)
			entries = new CharSequence[0];
		// A missing or too short array is swapped for an all-false one of the entry count,
		// dropping earlier checks: with 3 entries and a 2-element array, all three start
		// unchecked.
		if (checkedStates == null || checkedStates.length < entries.length)
			checkedStates = new boolean[entries.length];
		builder.setMultiChoiceItems(entries, checkedStates, new MultiChoiceClickListener(this));
		builder.setPositiveButton(android.R.string.ok, new MultiChoiceConfirmListener(this));
	}
}
