/*
 * Reacts to an update check by comparing the server's version string with the running app's
 * versionName. Each of the three error callbacks shows the same failure toast, and so does a
 * finished request whose bundle lacks "result". A differing version shows a toast naming it and
 * opens the app's store page through an ACTION_VIEW intent. An equal version shows the up-to-date
 * toast instead.
 */
package com.zenrilor.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.zenrilor.R;

final class UpdateCheckRequestListener implements RequestListener {
	final MainPreferences preferences;
	
    UpdateCheckRequestListener(MainPreferences preferences) {
    	this.preferences = preferences;
    }
    
    @Override
    public final void onRequestCustomError() {
    	Toast.makeText(preferences, R.string.check_update_failed, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public final void onRequestConnectionError() {
    	Toast.makeText(preferences, R.string.check_update_failed, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public final void onRequestDataError() {
    	Toast.makeText(preferences, R.string.check_update_failed, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public final void onRequestFinished(Request request, Bundle bundle) {
        // No "result" entry: the server gave no answer (CheckVersion swallows the error).
        if (bundle == null || !bundle.containsKey("result")) {
            onRequestCustomError();
            return;
        }
        String version = bundle.getString("result");
		Log.e(preferences.versionName + "", version + "");
		// Any difference counts as newer, not only a higher version. With versionName "1.3" and
		// server "1.2", the store page still opens. "1.2" against "1.2", or "V1.2" against "v1.2",
		// counts as equal.
		if (preferences.versionName.compareToIgnoreCase(version) != 0) {
    		Toast.makeText(preferences, String.format(preferences.getResources()
    				.getString(R.string.newer_version_downloading), version), Toast.LENGTH_SHORT).show();
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=com.zenrilor"));
    		preferences.startActivity(intent);
    	} else {
    		Toast.makeText(preferences, R.string.latest_version, Toast.LENGTH_SHORT).show();
    	}
	}
}
