/*
 * Finishes RegisterActivity on click, returning to the activity below it in the stack.
 */
package com.zenrilor.gui;

import android.view.View;

final class RegisterBackClickListener implements View.OnClickListener {
	final RegisterActivity owner;
	RegisterBackClickListener(RegisterActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(View view) {
		this.owner.finish();
	}
}
