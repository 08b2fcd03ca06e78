/*
 * Handles the reply to the registration request for RegisterActivity. A trimmed reply beginning
 * with OK records the new name in LoginActivity.registeredUser, shows a success toast and closes
 * the screen. name_taken, email_taken, a missing reply text and any other text show the matching
 * failure toast. The error callbacks log and show the general failure message.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.R;

final class RegisterResponseCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final RegisterActivity owner;
	RegisterResponseCallback(RegisterActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void onRequestFinished(Request request, Bundle response)
	{
		// A null reply returns with no toast, unlike a missing "object", which gets the failure
		// toast below.
		if(response == null) return;
		String resstr = response.getString("object");
		if (resstr == null) {
			Log.e("register:","failed:"+this.owner.username + " "+resstr);
			Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
			return;
		}
		resstr = resstr.trim();
		if (resstr.indexOf("OK") == 0) {
			Log.i("register:","OK:"+this.owner.username);
			// Stored in a static field of LoginActivity, so the name stays available after this
			// activity finishes.
			LoginActivity.registeredUser = this.owner.username;
			Toast.makeText(this.owner, 
				String.format(this.owner.getResources().getString(R.string.message_register_succeeded),
						this.owner.username), Toast.LENGTH_LONG).show();	
			// Finishing returns to the activity below, such as the login screen that
			// RegisterOpenClickListener came from.
			this.owner.finish();
		}
		else if (resstr.compareTo("name_taken") == 0) {
			Log.e("register:","name_taken:"+this.owner.username+" "+resstr);
			Toast.makeText(this.owner, R.string.message_register_name_taken, Toast.LENGTH_SHORT).show();	
			return;
		}
		else if (resstr.compareTo("email_taken") == 0) {
			Log.e("register:","email_taken:"+this.owner.username+" "+resstr);
			Toast.makeText(this.owner, R.string.message_register_email_taken, Toast.LENGTH_SHORT).show();	
			return;
		}
		else {
			Log.e("register:","failed:"+this.owner.username+" "+resstr);
			Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
			return;
		}
	}

	@Override
	public final void onRequestConnectionError() {
		Log.e("register:","ConnectionError:"+this.owner.username);
		Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
	}
	@Override
	public final void onRequestDataError() {
		Log.e("register:","DataError:"+this.owner.username);
		Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
	}
	@Override
	public final void onRequestCustomError() {
		Log.e("register:","CustomError:"+this.owner.username);
		Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
	}
}
