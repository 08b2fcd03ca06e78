/*
 * Feeds the single-choice dialog of MultiIconListPreference with one row per entry. Each row is
 * bound by a RadioItemViewHolder and handles clicks through a RadioItemClickListener.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrilor.R;

final class RadioListAdapter extends BaseAdapter {
	final MultiIconListPreference preference;
	
	public RadioListAdapter(MultiIconListPreference preference) {
		this.preference = preference;
	}
	
    @Override
    public final int getCount() {
        return preference.entries.length;
    }
    
    @Override
    public final Object getItem(int position) {
		return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; a new row is inflated each time, so the holder and listener
        // always match this position.
        convertView = preference.inflater.inflate(R.layout.row, parent, false);
        convertView.setTag(new RadioItemViewHolder(this, convertView, position));
        convertView.setOnClickListener(new RadioItemClickListener(this, position));
        return convertView;
    }
}
