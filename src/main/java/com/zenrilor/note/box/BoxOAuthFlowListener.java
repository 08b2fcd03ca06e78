package com.zenrilor.note.box;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;

import com.box.a.g.e;

/**
 * Relays the outcome of the Box OAuth screen to the static BoxOAuthActivity.oauthListener and
 * closes the activity; that listener must be set before any callback arrives.
 */
final class BoxOAuthFlowListener extends YBoxAuthListener
{
	
	final BoxOAuthActivity activity;
	private final com.box.boxandroidlibv2.a_2 boxAuth;
	
	
	BoxOAuthFlowListener(BoxOAuthActivity activity, com.box.boxandroidlibv2.a_2 boxAuth)
	{
		this.activity = activity;
		this.boxAuth = boxAuth;
	}

	@Override
	public void onAuthFlowMessage(e message)
	{
		
	}

	@Override
	public void onAuthFlowEvent(com.box.a.g.c event,e info)
	{
		if (event == com.box.a.c.a_2.OAUTH_CREATED)
		{
			try
			{
				// Logs only whether a token exists, never its value.
				Log.e("getAccessToken1",boxAuth.e().a() != null ? "token received" : "no token");				
			}
			catch (com.box.a.d.a_2 e)
			{
				e.printStackTrace();
			}
			
			// Forward before finish() so the listener gets the result while the activity is still
			// alive.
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
        // Cancels the page load on any SSL error; the activity stays open.
        handler.cancel();
    }

}
