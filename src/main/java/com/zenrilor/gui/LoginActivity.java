/*
 * Login screen: onCreate wires the OK, register and close controls, onResume fills in a newly
 * registered user name, and onClick hashes the password together with the user name before sending
 * the login request. registeredUser is cleared once it is used.
 */
package com.zenrilor.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrilor.R;
import com.zenrilor.note.YodaNDK;
import com.zenrilor.note.core.net.YNoteRequestManager;

/**
 * ZenriLor's Login Activity. The password is sent hashed, as registration stores it; LoginCallback
 * keeps the account and loads the profile when the server accepts it.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * The name of the account registered last, offered in the user field.
	 */
	public static String registeredUser = null;

	@Override
	public void onClick(View v) {
		EditText userEditText = (EditText) findViewById(R.id.userLoginField);
		EditText passwordEditText = (EditText) findViewById(R.id.passwordLoginField);
		// trimmed as RegisterActivity trims them, so the hash matches the registered one
		String user = ("" + userEditText.getText().toString()).trim();
		String pass = ("" + passwordEditText.getText().toString()).trim();
		// The same passwdHex goes both into the request and into LoginCallback, which keeps it
		// with the account.
		String passwdHex = "" + new YodaNDK().hexPasswd(user, pass);
		YNoteRequestManager.getInstance(getApplicationContext()).login(user, passwdHex, new LoginCallback(this, user, passwdHex));
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.login);

		Button okButton = (Button) findViewById(R.id.okLoginButton);
		okButton.setOnClickListener(this);

		TextView registerButton = (TextView) findViewById(R.id.registerLoginButton);
		registerButton.setOnClickListener(new RegisterOpenClickListener(this));

		Button closeButton = (Button) findViewById(R.id.closeLoginButton);
		closeButton.setOnClickListener(new LoginCloseClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// after a registration the new name is filled in
		EditText userEditText = (EditText) findViewById(R.id.userLoginField);
		// Null and empty both mean there is no pending name. Clearing it here stops a later
		// resume, such as returning from another screen, from overwriting what the user typed.
		if (registeredUser != null && !registeredUser.isEmpty()) {
			userEditText.setText(registeredUser);
			registeredUser = null;
			// Focus moves to the password, the only field still to fill.
			findViewById(R.id.passwordLoginField).requestFocus();
		}
	}
}
