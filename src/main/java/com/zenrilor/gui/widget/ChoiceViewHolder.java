/*
 * Fills one inflated choice row for a given position. The label gets the entry text, and the radio
 * button is checked only when the position equals the preference's selected index. When the
 * preference has an icon array, the icon at the same position is drawn to the left of the label.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrilor.R;

/**
 * Class ChoiceViewHolder
 */
final class ChoiceViewHolder {
    final IconListAdapter adapter;

    private TextView label = null;

    private RadioButton radio = null;

    ChoiceViewHolder(IconListAdapter adapter, View view, int position) {
        this.adapter = adapter;

        /* Set label */
        label = (TextView) view.findViewById(R.id.choice_item_label_id);
        label.setText(adapter.preference.entries[position]);

        /* Set radio button */
        radio = (RadioButton) view.findViewById(R.id.choiceRadio);
        radio.setId(position);
        // The radio button does not take clicks, so a tap falls through to the row, whose
        // ChoiceClickListener does the selecting.
        radio.setClickable(false);
        radio.setChecked(adapter.preference.selectedIndex == position);

        if (adapter.preference.entryIcons != null) {
            // The leading space keeps the text from touching the icon that is placed at its left.
            label.setText(" " + label.getText());
            label.setCompoundDrawablesWithIntrinsicBounds(
                    adapter.preference.entryIcons[position], 0, 0, 0);
        }
    }
}
