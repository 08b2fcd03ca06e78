/*
 * First step of sign-up: handles the reply to the check request sent from RegisterActivity. A
 * reply starting with OK confirms the name with a toast and sends the real registration request,
 * whose reply goes to the activity's syncCallback. name_taken, email_taken and any other text show
 * their own failure toasts. The error callbacks log the cause with the user name and show the
 * general failure toast.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.R;
import com.zenrilor.note.core.net.YNoteRequestManager;

final class RegisterCheckCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	private final YNoteRequestManager requestManager;
	final RegisterActivity owner;
	RegisterCheckCallback(RegisterActivity owner, YNoteRequestManager ynotemanager) {
        this.owner = owner;
        this.requestManager = ynotemanager;
    }
	@Override
	public final void onRequestFinished(Request request, Bundle response)
	{
		// A null reply or a missing "object" value ends silently, with no toast.
		if(response == null) return;
		String resstr = response.getString("object");
		if (resstr == null) return;
		// Trimming lets a reply like " OK\n" still match. indexOf == 0 then accepts any text that
		// begins with OK.
		resstr = resstr.trim();
		if (resstr.indexOf("OK") == 0) {
			Log.i("check:","OK:"+this.owner.username);
			Toast.makeText(this.owner, String.format(this.owner.getResources().getString(R.string.message_register_check_nameok),
					this.owner.username), Toast.LENGTH_SHORT).show();	
			// The registration request uses the same username, email and password that were
			// checked.
			this.requestManager.register(this.owner.username, this.owner.email, this.owner.password, this.owner.syncCallback);
		}
		else if (resstr.compareTo("name_taken") == 0) {
			Log.e("check:","name_taken:"+this.owner.username+" "+resstr);
			Toast.makeText(this.owner, R.string.message_register_name_taken, Toast.LENGTH_SHORT).show();	
			return;
		}
		else if (resstr.compareTo("email_taken") == 0) {
			Log.e("check:","email_taken:"+this.owner.username+" "+resstr);
			Toast.makeText(this.owner, R.string.message_register_email_taken, Toast.LENGTH_SHORT).show();	
			return;
		}
		else {
			Log.e("check:","failed:"+this.owner.username+" "+resstr);
			Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
			return;
		}
	}

	@Override
	public final void onRequestConnectionError() {
		Log.e("check:","ConnectionError:"+this.owner.username);
		Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
	}
	@Override
	public final void onRequestDataError() {
		Log.e("check:","DataError:"+this.owner.username);
		Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
	}
	@Override
	public final void onRequestCustomError() {
		Log.e("check:","CustomError:"+this.owner.username);
		Toast.makeText(this.owner, R.string.message_register_failure, Toast.LENGTH_SHORT).show();	
	}
}
