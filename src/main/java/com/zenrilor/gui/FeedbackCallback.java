/*
 * Reports the outcome of a feedback request to the user of FeedbackActivity. A reply with status
 * 200 shows a success toast, and a null reply or any other status shows the send-failure toast.
 * The three request error callbacks show a separate error message.
 */
package com.zenrilor.gui;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.R;

final class FeedbackCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener {
	final FeedbackActivity owner;

	FeedbackCallback(FeedbackActivity owner) {
        this.owner = owner;
    }

	@Override
	public final void onRequestFinished(Request request, Bundle response) {
		if (response == null) {
			Log.e("feedback:", "failed");
			Toast.makeText(this.owner,
					R.string.message_feedback_send_failure, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Bundle.getInt returns 0 for a missing "status" key, and 0 is not 200, so that case
		// counts as failure.
		int status = response.getInt("status");
		if (status != 200) {
			Log.e("feedback:", "failed");
			Toast.makeText(this.owner,
					R.string.message_feedback_send_failure, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this.owner,
					R.string.message_feedback_send_succeeded, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public final void onRequestConnectionError() {
		Toast.makeText(this.owner, R.string.message_feedback_error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onRequestDataError() {
		Toast.makeText(this.owner, R.string.message_feedback_error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onRequestCustomError() {
		Toast.makeText(this.owner, R.string.message_feedback_error,
				Toast.LENGTH_SHORT).show();
	}
}
