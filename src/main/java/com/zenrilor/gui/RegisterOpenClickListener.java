/*
 * Opens RegisterActivity from the login screen without finishing LoginActivity, so closing
 * registration returns to it.
 */
package com.zenrilor.gui;

import android.content.Intent;
import android.view.View;

final class RegisterOpenClickListener implements View.OnClickListener
{
	final LoginActivity owner;
	RegisterOpenClickListener(LoginActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void onClick(View view) {
    	Intent intent=new Intent(this.owner.getApplicationContext(), RegisterActivity.class);
		this.owner.startActivity(intent);
	}

}
