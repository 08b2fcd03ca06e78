/*
 * Handles the completion of a cloud storage request for the preferences screen. A result bundle
 * carrying a CloudProvider under "CloudStorage" is bound to the CloudStorageManager singleton when
 * the provider has a non-empty user token. A non-null bundle without that entry makes the manager
 * save its profile, using the preferences' application context. The error callbacks do nothing,
 * and a null bundle is ignored.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;

final class CloudStorageRequestListener implements RequestListener {
	final MainPreferences preferences;
	
    CloudStorageRequestListener(MainPreferences preferences) {
    	this.preferences = preferences;
    }
    
    @Override
    public final void onRequestCustomError() { }
    
    @Override
    public final void onRequestConnectionError() { }
    
    @Override
    public final void onRequestDataError() { }
    
    @Override
    public final void onRequestFinished(Request request, Bundle bundle) {
        if (bundle != null) {
        	if (bundle.getParcelable("CloudStorage") != null) {
            	CloudProvider provider = bundle.getParcelable("CloudStorage");
            	Log.i("Setting: ", "provider:" + provider.getProvider());
            	Log.i("Setting: ", "provider:" + provider.getSetting().provider);
            	// the token itself is a credential and is kept out of the log
            	Log.i("Setting ", "Token: <hidden>    User name:"+provider.getUserUid());
            	// A provider with a null or empty token is still logged but is not bound.
            	if (provider.getUserToken() != null && !provider.getUserToken().isEmpty()) {
            		CloudStorageManager.getInstance().bindStorage(provider);
            	}
        	} else {
        		CloudStorageManager.attachContext(preferences.getApplicationContext()).saveProfile();
        	}
        }
	}
}
