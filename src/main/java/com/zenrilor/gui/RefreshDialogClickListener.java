/*
 * Dialog button action that only redraws the category tree's visible rows.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

final class RefreshDialogClickListener implements DialogInterface.OnClickListener {
	final CategoryTreeController owner;
	RefreshDialogClickListener(CategoryTreeController owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.treeView.invalidateViews();
	}
}
