/*
 * Callback contract for the three outcomes of a login: cancelled, completed with its result
 * bundle, or failed with a message.
 */
package com.taldador.webauth;

import android.os.Bundle;

public abstract interface AuthListener {
	public abstract void onCancel();
	
	public abstract void onComplete(Bundle bundle);
	
	public abstract void onError(String message);
}
