package com.zenrilor.gui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final MainActivity owner;
	DialogCancelListener(MainActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
