/*
 * Starts the QQ sign-in by launching TAuthView and then registering, on the hosting context, a
 * receiver for the browser auth broadcast.
 */
package cn.sybedor.android.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.tauth.TAuthView;

public class QQLoginHelper {
	private BroadcastReceiver mQQAuthReceiver = new QQAuthReceiver(this);
	private Context mContext;

	public QQLoginHelper(Context context) {
		this.mContext = context;
	}

	// Gives the QQ auth callbacks access to the launching context
	static Context getContext(QQLoginHelper helper) {
		return helper.mContext;
	}

	private void startQQLogin(String app_id, String client_id) {
		Intent qqIntent = new Intent(mContext, TAuthView.class);
		// app_id goes into the client_id extra and client_id into the target extra.
		qqIntent.putExtra("client_id", app_id);
		qqIntent.putExtra("target", client_id);
		mContext.startActivity(qqIntent);

		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.tencent.auth.BROWSER");
			mContext.registerReceiver(mQQAuthReceiver, mFilter);
			// The receiver is stored on the context, which must be a KPAuthView or KPLoginView;
			// any other context makes the cast fail after registration, and the caught exception
			// leaves the receiver registered but not stored.
			if (mContext instanceof KPAuthView) ((KPAuthView) mContext).kpReceiver = mQQAuthReceiver;
			else ((KPLoginView) mContext).kpReceiver = mQQAuthReceiver;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doLogin() {
		startQQLogin("YOUR_QQ_APP_ID", "_self");
	}
}
