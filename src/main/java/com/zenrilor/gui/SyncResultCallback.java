/*
 * Ends a sync started from MainActivity. Every callback first hides the progress indicator, and a
 * finished reply that carries "result" is also turned into a toast.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.R;

final class SyncResultCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final MainActivity owner;

	SyncResultCallback(MainActivity owner) {
        this.owner = owner;
    }

	@Override
	public final void onRequestFinished(Request req, Bundle resultData) {
		this.owner.setSupportProgressBarIndeterminateVisibility(false);
		// A null reply or one without "result" only hides the indicator.
		if (resultData != null) {
			if (resultData.containsKey("result")) {
				// A positive count fills the sync-result message, e.g. 3 gives that message
				// formatted with 3. Exactly 0 shows the plain success message, and a negative
				// value shows the failure message.
				int changecount = resultData.getInt("result");
				if (changecount > 0) {
					Toast.makeText(
							this.owner,
							String.format(this.owner.getResources()
									.getString(R.string.message_syncresult),
									changecount), Toast.LENGTH_SHORT).show();
				} else if (changecount == 0)
					Toast.makeText(this.owner,
							R.string.message_sync_complete_success,
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this.owner,
							R.string.message_sync_complete_failure,
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onRequestConnectionError() {
		this.owner.setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public final void onRequestDataError() {
		this.owner.setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public final void onRequestCustomError() {
		this.owner.setSupportProgressBarIndeterminateVisibility(false);
	}
}
