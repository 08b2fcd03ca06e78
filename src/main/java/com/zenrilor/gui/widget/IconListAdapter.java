/*
 * Backs the list shown in an IconListPreference dialog, with one row per preference entry. Each
 * row is inflated anew from choice_item, filled by a ChoiceViewHolder and given a
 * ChoiceClickListener for its position.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrilor.R;

/**
 * Class IconListAdapter
 */
final class IconListAdapter 
	extends BaseAdapter
{
	/**
	 * the parent preference this adapter belongs to
	 */
	final IconListPreference preference;

    public IconListAdapter(IconListPreference preference) {
        super();
        this.preference = preference;
    }

    @Override
    public final int getCount() {
        return preference.entries.length;
    }

    @Override
    public final Object getItem(int position) {
        // No item object is returned; rows take their text and icons straight from the
        // preference's arrays by position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // convertView is never reused, so each row is built fresh and its radio state reflects the
        // current selectedIndex.
        view = preference.inflater.inflate(R.layout.choice_item, parent, false);

        /* Set the holder data */
        ChoiceViewHolder holder = new ChoiceViewHolder(this, view, position);
        view.setTag(holder);

        /* Set the listener */
        view.setOnClickListener(new ChoiceClickListener(this, position));

        return view;
    }
}
