/*
 * Handles a click on one row of the single-choice list. It closes the preference's dialog, passes
 * that row's entry value to the change listener, and records the row as selected.
 */
package com.zenrilor.gui.widget;

import android.view.View;

final class RadioItemClickListener implements View.OnClickListener {
	final RadioListAdapter adapter;
	private final int position;
	
	RadioItemClickListener(RadioListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v) {
		v.requestFocus();
		adapter.preference.getDialog().dismiss();
		adapter.preference.callChangeListener(adapter.preference.entryValues[position]);
		// selectedIndex changes after the listener runs, whatever the listener returns.
		adapter.preference.selectedIndex = position;
	}
}
