/*
 * Finishes RegisterActivity on click, the same action RegisterBackClickListener performs.
 */
package com.zenrilor.gui;

import android.view.View;

final class RegisterCancelClickListener implements View.OnClickListener {
	final RegisterActivity owner;
	RegisterCancelClickListener(RegisterActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(View view) {
		this.owner.finish();
	}
}
