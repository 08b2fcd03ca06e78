/*
 * Button handler that cancels the add-store dialog, which also runs any cancel listener set on it.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

final class AddStoreCancelListener implements DialogInterface.OnClickListener {
	final MainActivity owner;
	AddStoreCancelListener(MainActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
