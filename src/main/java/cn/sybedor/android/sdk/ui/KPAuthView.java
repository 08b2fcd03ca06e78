/*
 * Shows a screen with three choices: register, log in, or log in through QQ. Register and log in
 * both open KPLoginView for a result, passing a "mode" extra. When that screen returns RESULT_OK,
 * the token and secret it carries are wrapped in a KPAuth and broadcast through
 * Util.broadcastAuth, and this screen closes. The QQ choice hands off to QQLoginHelper instead.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.util.Util;
import cn.sybedor.android.sdk.util.Util.ResType;

public class KPAuthView extends Activity implements View.OnClickListener {
	/**
	 * onActivityResult matches this request code, so it only handles results from the login
	 * screen.
	 */
	private static final int LOGIN_REQ_CODE = 136;
	/**
	 * These values go out as the "mode" extra and must equal KPLoginView's constants of the same
	 * names.
	 */
	public static final int MODE_LOGIN = 240;
	public static final int MODE_REGISTER = 255;

	private View newUserBtn;
	private View oldUserBtn;
	private View qqBtn;
	public BroadcastReceiver kpReceiver;

	/**
	 * Views are found by resource name through Util.getResourceID, so this must run after
	 * setContentView.
	 */
	private void init() {
		newUserBtn = findViewById(Util.getResourceID(this, "activity_select_login_register", ResType.id));
		oldUserBtn = findViewById(Util.getResourceID(this, "activity_select_login_login", ResType.id));
		qqBtn = findViewById(Util.getResourceID(this, "activity_select_login_qqlogin", ResType.id));

		newUserBtn.setOnClickListener(this);
		oldUserBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);

	}

	private void startLoginActivity(int type) {
		Intent intent = new Intent(this, KPLoginView.class);

		intent.putExtra("mode", type);
		this.startActivityForResult(intent, LOGIN_REQ_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results leave this screen open and broadcast nothing.
		if (requestCode == LOGIN_REQ_CODE) {
			if (resultCode == RESULT_OK) {
				String token = data.getStringExtra("kp_access_token");
				String tokenSecret = data
						.getStringExtra("kp_access_secret");

				KPAuth auth = new KPAuth();
				auth.setToken(token);
				auth.setSecret(tokenSecret);

				Util.broadcastAuth(this, auth);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The IDs are resolved again on each click and compared with v.getId().
		int register_btnid = Util.getResourceID(this, "activity_select_login_register", ResType.id);
		int login_btnid = Util.getResourceID(this, "activity_select_login_login", ResType.id);
		int qq_btnid = Util.getResourceID(this, "activity_select_login_qqlogin", ResType.id);

		if (v.getId() == register_btnid) {
			// 新用户，直接注册
			startLoginActivity(MODE_REGISTER);
		} else if (v.getId() == login_btnid) {
			// 老用户直接登录
			startLoginActivity(MODE_LOGIN);
		} else if (v.getId() == qq_btnid) {
			// The QQ flow finishes in OpenIdCallback. Because this screen is the helper's context
			// there, that callback does the broadcast itself.
			new QQLoginHelper(this).doLogin();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering, such as when kpReceiver was never registered, is
		// ignored so that destroy still completes.
		try {
			this.unregisterReceiver(kpReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before init looks up its views.
		setContentView(Util.getResourceID(this, "kp_activity_select_login", ResType.layout));
		setTitle(Util.getResourceID(this, "title_select_login", ResType.string));
		init();
	}
}
