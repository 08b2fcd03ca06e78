/*
 * Binds one row of the single-choice list to its entry: the label text, a radio button checked
 * when the row equals the preference's selectedIndex, and an optional leading icon.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrilor.R;

final class RadioItemViewHolder {
	private TextView label = null;
	private RadioButton radioButton = null;
	final RadioListAdapter adapter;
	
	RadioItemViewHolder(RadioListAdapter adapter, View rowView, int position) {
		this.adapter = adapter;
        label = (TextView) rowView.findViewById(R.id.label);
        label.setText(adapter.preference.entries[position]);
        radioButton = (RadioButton) rowView.findViewById(R.id.radio);
        radioButton.setId(position);
        // The radio button ignores clicks, so the row's own click listener handles selection.
        radioButton.setClickable(false);
        radioButton.setChecked(adapter.preference.selectedIndex == position);
        if (adapter.preference.icons != null) {
            // A leading space separates the text from the icon. When icons is set, it needs an
            // entry for every position.
            label.setText(" " + label.getText());
        	label.setCompoundDrawablesWithIntrinsicBounds(adapter.preference.icons[position], 0, 0, 0);
        }
    }
}
