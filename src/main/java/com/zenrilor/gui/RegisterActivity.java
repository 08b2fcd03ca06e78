/*
 * Registration form. onCreate wires the OK button to onClick, attaches listeners to the cancel
 * button and the anonymous-login link, and creates a response callback. onClick trims the three
 * fields, rejects bad input with a toast, keeps the values in fields and asks the request manager
 * to check the username and email with a RegisterCheckCallback.
 */
package com.zenrilor.gui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.net.YNoteRequestManager;

/**
 * ZenriLor's Register Activity
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Set only after all three checks in onClick pass.
	 */
	String username;
	String email;
	String password;

	com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener syncCallback = null;
  
	@Override
	public void onClick(View v) {
		EditText usernameEditText = (EditText) findViewById(R.id.userRegisterField);
		EditText emailEditText = (EditText) findViewById(R.id.emailRegisterField);
		EditText passwordEditText = (EditText) findViewById(R.id.passwordRegisterField);
		
		// Check validity of input for a new account
		String username = (usernameEditText.getText() != null ? ""	+ usernameEditText.getText().toString() : "").trim();
		String email = (emailEditText.getText() != null ? ""	+ emailEditText.getText().toString() : "").trim();
		String pass = (passwordEditText.getText() != null ? ""	+ passwordEditText.getText().toString() : "").trim();
		// Username and password must be 6 to 30 characters after trimming: "abc12" (5) fails and
		// "abc123" passes. The email needs at least 3 characters and an @ that is not the first
		// character, so "@ab" fails while "a@b" passes.
		if (username.length()<6 || username.length()>30) {
			Log.e("check:","invalid:"+username);
			Toast.makeText(RegisterActivity.this, R.string.toastAccError03, Toast.LENGTH_SHORT).show();
			return;
		}
		if (email.length()<3 || email.indexOf("@")<=0) {
			Log.e("check:","invalid:"+username);
			Toast.makeText(RegisterActivity.this, R.string.toastAccError02, Toast.LENGTH_SHORT).show();
			return;
		}
		if (pass.length()<6 || pass.length()>30) {
			Log.e("check:","invalid:"+username);
			Toast.makeText(RegisterActivity.this, R.string.toastAccError01, Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only when all checks pass; the long toast appears before the check request is
		// sent.
		Toast.makeText(RegisterActivity.this, R.string.toastANewAccount, Toast.LENGTH_LONG).show();
		this.username = username;
		this.email = email;
		this.password = pass;
		
		YNoteRequestManager requestManager = YNoteRequestManager.getInstance(getApplicationContext());
		// RegisterCheckCallback receives both this activity and the request manager.
		requestManager.checkRegistration(username, email, new RegisterCheckCallback(this,requestManager));
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.register);

		// add an onclick listener to the button
		Button okButton = (Button) findViewById(R.id.okRegisterButton);
		okButton.setOnClickListener(this);

		Button cancelButton = (Button) findViewById(R.id.cancelRegisterButton);
		cancelButton.setOnClickListener(new RegisterCancelClickListener(this));

		TextView loginAnonymousButton = (TextView) findViewById(R.id.loginAsAnonymousButton);
		loginAnonymousButton.setOnClickListener(new RegisterBackClickListener(this));

		EditText usernameEditText = (EditText) this.findViewById(R.id.userRegisterField);  
		if (usernameEditText!=null)
		{
			usernameEditText.requestFocus();
		}

		syncCallback = new RegisterResponseCallback(this);
	}

}
