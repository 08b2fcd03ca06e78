/*
 * Receives the QQ authorization broadcast, reads its "access_token" extra and starts an OpenIdTask
 * to resolve the open id. Later steps use loginHelper to find the activity to finish.
 */
package cn.sybedor.android.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class QQAuthReceiver extends BroadcastReceiver {

	final QQLoginHelper loginHelper;

	QQAuthReceiver(QQLoginHelper helper) {
		loginHelper = helper;
	}

	@Override
	public final void onReceive(Context context, final Intent intent) {
		final String accessToken = intent.getExtras().getString(
				"access_token");
		new OpenIdTask(this, accessToken).execute();
	}

}
