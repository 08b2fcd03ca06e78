/*
 * Relays the outcome of a Box OAuth flow shown in BoxOAuthActivity to the static
 * BoxOAuthActivity.oauthListener, then closes the activity. A created-token event, an exception or
 * an error is each forwarded to that listener before finish() is called, so the listener must be
 * set before the flow starts. Other auth events and plain flow messages are ignored. SSL errors
 * cancel the page load.
 */
package com.zenrilor.note.box;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.events.OAuthEvent;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthEvent;
import com.box.boxjavalibv2.interfaces.IAuthFlowMessage;

final class BoxOAuthFlowListener extends YBoxAuthListener
{
	
	final BoxOAuthActivity activity;
	private final BoxAndroidClient boxClient;
	
	
	BoxOAuthFlowListener(BoxOAuthActivity activity, BoxAndroidClient boxClient)
	{
		this.activity = activity;
		this.boxClient = boxClient;
	}

	@Override
	public void onAuthFlowMessage(IAuthFlowMessage message)
	{
		
	}

	@Override
	public void onAuthFlowEvent(IAuthEvent event,IAuthFlowMessage info)
	{
		if (event == OAuthEvent.OAUTH_CREATED)
		{
			try
			{
				// Only the presence of a token is logged, never its value. An
				// AuthFatalFailureException from getAuthData is printed and does not stop the
				// forwarding below.
				Log.e("getAccessToken1",boxClient.getAuthData().getAccessToken() != null ? "token received" : "no token");				
			}
			catch (AuthFatalFailureException e)
			{
				e.printStackTrace();
			}
			
			BoxOAuthActivity.oauthListener.onAuthFlowEvent(event,info);
			activity.finish();
		}
	}

	@Override
	public void onAuthFlowException(Exception e)
	{
		BoxOAuthActivity.oauthListener.onAuthFlowException(e);
		activity.finish();
	}
	
    @Override
    public void onError(final int anErrorCode, final String anErrorDescription, final String anErrorUrl) {
    	BoxOAuthActivity.oauthListener.onError(anErrorCode,anErrorDescription,anErrorUrl);
    	activity.finish();
    }

    @Override
    public void onSslError(SslErrorHandler handler, SslError error) {
        // Cancelling refuses to load a page whose certificate failed, instead of proceeding past
        // the error.
        handler.cancel();
    }

}
