/*
 * Base listener for Box sign-in results. Subclasses, such as the one YBoxStorage installs in
 * BoxOAuthActivity, override the callbacks they need.
 */
package com.zenrilor.note.box;

import android.net.http.SslError;
import android.os.Parcelable;
import android.webkit.SslErrorHandler;

import com.box.boxjavalibv2.interfaces.IAuthEvent;
import com.box.boxjavalibv2.interfaces.IAuthFlowMessage;

/**
 * Receives the outcome of the Box sign-in; every callback does nothing unless a subclass overrides it.
 */
public class YBoxAuthListener
{
	/** The signed-in client (com.box.boxandroidlibv2.BoxAndroidClient), set by BoxOAuthActivity. */
	Parcelable signedInClient = null;

	public void onAuthFlowMessage(IAuthFlowMessage message)
	{
	}

	public void onAuthFlowEvent(IAuthEvent event, IAuthFlowMessage info)
	{
	}

	public void onAuthFlowException(Exception e)
	{
	}

	public void onError(int errorCode, String errorDescription, String errorUrl)
	{
	}

	public void onSslError(SslErrorHandler handler, SslError error)
	{
		// Any SSL error cancels the load rather than proceeding, so sign-in stops on a certificate
		// problem.
		handler.cancel();
	}
}
