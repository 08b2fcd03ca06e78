/*
 * Adapts request results to MainPreferences: a finished request makes the screen rebuild its store
 * lists through populateStoreLists, while the custom, connection and data error callbacks do
 * nothing.
 */
package com.zenrilor.gui;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

/********
 * MainPreferences的请求回调对象
 ************************************************************************************/
final class MainPreferencesCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
 	/**
 	 * Screen that is notified when a request finishes.
 	 */
 	final MainPreferences preferences;
 	
	 MainPreferencesCallback(final MainPreferences preferences) {
		this.preferences = preferences;
	}

 @Override
 public final void onRequestCustomError() {
 }

 //请求成功后通知设置界面
 @Override
 final public void onRequestFinished(final Request          request, 
		              final Bundle b) {
		// Only this callback forwards to the settings screen; the other callbacks are left empty.
		preferences.populateStoreLists();
 }

@Override
public final void onRequestConnectionError() {
}

@Override
public final void onRequestDataError() {
}
}
