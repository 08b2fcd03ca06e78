/*
 * ListPreference that shows its choices through IconListAdapter, which gets this preference. The
 * setter overrides keep cached entries and values in step. Each time the dialog opens it refreshes
 * the inflater, key, editor and selected index for the adapter's rows.
 */
package com.zenrilor.gui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/**
 * Single-choice list preference whose rows carry an icon. A tap on a row (ChoiceClickListener)
 * closes the dialog, reports the value to the change listener and stores it; there is no OK button.
 */
public class IconListPreference extends ListPreference {
	CharSequence[] entries;
	CharSequence[] entryValues;
	int[] entryIcons;
	LayoutInflater inflater;
	SharedPreferences.Editor editor;
	String preferenceKey;
	/**
	 * -1 means no entry is selected; findIndexOfValue also gives -1 when the stored value is not
	 * among entryValues.
	 */
	int selectedIndex = -1;

	public IconListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These hold what the XML attributes supplied, and may be null when none was given.
		entries = getEntries();
		entryValues = getEntryValues();
	}

	public void setEntryIcons(int[] icons) {
		entryIcons = icons;
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		this.entries = entries;
	}

	@Override
	public void setEntryValues(CharSequence[] entryValues) {
		super.setEntryValues(entryValues);
		this.entryValues = entryValues;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		inflater = LayoutInflater.from(getContext());
		preferenceKey = getKey();
		SharedPreferences prefs = getSharedPreferences();
		editor = prefs.edit();
		// The stored string wins; the current value is the fallback only when the key has nothing
		// stored.
		selectedIndex = findIndexOfValue(prefs.getString(preferenceKey, getValue()));
		// A null click listener leaves row taps to the adapter's own views.
		builder.setAdapter(new IconListAdapter(this), null);
		builder.setPositiveButton(null, null);
	}

	/** Widened to this package so the row listeners can report a choice. */
	@Override
	protected boolean callChangeListener(Object newValue) {
		return super.callChangeListener(newValue);
	}
}
