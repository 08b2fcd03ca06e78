/*
 * Closes the login screen on a click by finishing the activity passed in at construction.
 */
package com.zenrilor.gui;

import android.view.View;

final class LoginCloseClickListener implements View.OnClickListener {
	/**
	 * Set once by the constructor and never reassigned.
	 */
	final LoginActivity owner;
	LoginCloseClickListener(LoginActivity owner) {
        this.owner = owner;
    }

	@Override
	public final void onClick(View view) {
    	this.owner.finish();
	}

}
