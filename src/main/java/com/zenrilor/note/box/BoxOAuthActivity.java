/*
 * Runs the Box sign-in as soon as the activity is created and reports it twice: as the activity
 * result and through a BoxOAuthFlowListener bound to this activity and client. The static
 * oauthListener is the hand-off slot. YBoxStorage puts its own listener there before starting this
 * activity, and a plain YBoxAuthListener is made only when the slot is empty.
 */
package com.zenrilor.note.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.authorization.OAuthDataMessage;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.events.OAuthEvent;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;

/**
 * Signs in to Box with the client id and secret in the extras "client_id" and "client_secret", tells
 * oauthListener through BoxOAuthFlowListener, and returns the signed-in client in the extra
 * "boxAndroidClient_oauth" (RESULT_OK), or the failure text in "exception" (result 0).
 */
public class BoxOAuthActivity extends Activity
{
	static YBoxAuthListener oauthListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (oauthListener == null)
			oauthListener = new YBoxAuthListener();

		BoxAndroidClient boxClient = new BoxAndroidClient(
				getIntent().getStringExtra("client_id"), getIntent().getStringExtra("client_secret"));
		// Recorded before authenticating, so the listener holds the client whether sign-in
		// succeeds or fails.
		oauthListener.signedInClient = boxClient;
		BoxOAuthFlowListener flowListener = new BoxOAuthFlowListener(this, boxClient);
		try
		{
			BoxOAuthToken token = boxClient.authenticate();
			setResult(RESULT_OK, new Intent().putExtra("boxAndroidClient_oauth", boxClient));
			flowListener.onAuthFlowEvent(OAuthEvent.OAUTH_CREATED, new OAuthDataMessage(token));
		}
		catch (AuthFatalFailureException e)
		{
			// 0 is the value of RESULT_CANCELED.
			setResult(0, new Intent().putExtra("exception", e.getMessage()));
			flowListener.onAuthFlowException(e);
		}
	}
}
