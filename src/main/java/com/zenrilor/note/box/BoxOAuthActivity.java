package com.zenrilor.note.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

		com.box.boxandroidlibv2.a_2 boxClient = new com.box.boxandroidlibv2.a_2(
				getIntent().getStringExtra("client_id"), getIntent().getStringExtra("client_secret"));
		oauthListener.parcelableObj = boxClient;
		BoxOAuthFlowListener flowListener = new BoxOAuthFlowListener(this, boxClient);
		try
		{
			com.box.a.b.t token = boxClient.authenticate();
			setResult(RESULT_OK, new Intent().putExtra("boxAndroidClient_oauth", boxClient));
			flowListener.onAuthFlowEvent(com.box.a.c.a_2.OAUTH_CREATED, new com.box.a.a.d(token));
		}
		catch (com.box.a.d.a_2 e)
		{
			setResult(0, new Intent().putExtra("exception", e.getMessage()));
			flowListener.onAuthFlowException(e);
		}
	}
}
