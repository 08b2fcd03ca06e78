/*
 * On confirmation, joins the entry values whose checkedStates flag is set, in entry order, with an
 * 11-character separator, then stores the result in the preference.
 */
package com.zenrilor.gui.widget;

import android.content.DialogInterface;

final class MultiChoiceConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	final MultiIconListPreference preference;
	
	MultiChoiceConfirmListener(MultiIconListPreference preference) {
		this.preference = preference;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        
        CharSequence choices[] = preference.getEntryValues();
		if (choices == null) {
			return;
		}
		
		// join the checked values, each followed by the separator
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < choices.length; i++) {
			if (preference.checkedStates[i]) {
				buffer.append(choices[i]).append("X0X8XOX8X0X");
			}
		}
      
        String value = buffer.toString();
        // The change listener receives the value still ending in the separator; only the stored
        // value is trimmed. With "a" and "c" checked, the listener gets "a"+sep+"c"+sep and
        // setValue gets "a"+sep+"c". With nothing checked, both get "".
        if (preference.callChangeListener(value)) {
        	if (value.length() > 0) {
        		// drop the trailing separator
        		value = value.substring(0, value.length() - 11);
        	}
        	
        	preference.setValue(value);
        }
	}
}
