/*
 * Handles a tap on one row of the icon choice list: it closes the preference dialog, passes the
 * row's entry value to the preference's change listener, writes that value as a string under the
 * preference key, records the row as the selected index and commits the editor.
 */
package com.zenrilor.gui.widget;

import android.view.View;

/**
 * Class ChoiceClickListener
 */
final class ChoiceClickListener implements android.view.View.OnClickListener {

    final IconListAdapter adapter;

    private final int position;

    ChoiceClickListener(IconListAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;

    }

    @Override
    public final void onClick(View v) {
        v.requestFocus();
        adapter.preference.getDialog().dismiss();

        // Save the changes
        adapter.preference.callChangeListener(adapter.preference.entryValues[position]);

        adapter.preference.editor.putString(
                adapter.preference.preferenceKey,
                adapter.preference.entryValues[position].toString());

        // Updating the index here makes rows built later show this choice as checked, because
        // ChoiceViewHolder compares each position with selectedIndex.
        adapter.preference.selectedIndex = position;
        adapter.preference.editor.commit();
    }

}
