/*
 * Shows the feedback form. When its send button is tapped, the trimmed e-mail address and the
 * message as typed go to the request manager.
 */
package com.zenrilor.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrilor.R;
import com.zenrilor.note.core.net.YNoteRequestManager;

/**
 * Sends the user's e-mail address and message to the server; FeedbackCallback shows the outcome.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		EditText emailEditText = (EditText) findViewById(R.id.emailFeedbackField);
		EditText contentEditText = (EditText) findViewById(R.id.contentFeedbackField);
		String email = ("" + emailEditText.getText().toString()).trim();
		// Unlike the address, the message keeps its surrounding whitespace; neither is checked for
		// empty before sending.
		String content = "" + contentEditText.getText().toString();
		YNoteRequestManager.getInstance(getApplicationContext()).sendFeedback(email, content, new FeedbackCallback(this));
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.feedback);

		Button sendButton = (Button) findViewById(R.id.sendFeedbackButton);
		// The activity is the button's only click listener, so onClick never checks which view was
		// tapped.
		sendButton.setOnClickListener(this);
	}
}
