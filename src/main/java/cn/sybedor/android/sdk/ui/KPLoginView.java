/*
 * Runs the email login and registration form. init binds the views and the email-suffix dropdown,
 * then starts in login mode. It switches to register mode when the intent's "mode" extra is
 * MODE_REGISTER, by running the toggle button's click path. The confirm button validates input
 * with checkInput and then hands off to LoginTask or RegisterTask, which set this activity's
 * result and finish it. On failure those tasks call reset and showMsg, which post to the UI
 * thread; mode, pwdView, verView, verImg and supportMailList are package-visible because the
 * helper classes read or change them.
 */
package cn.sybedor.android.sdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.util.Util;
import cn.sybedor.android.sdk.util.Util.ResType;

import java.util.ArrayList;

public class KPLoginView extends Activity implements View.OnClickListener {
	public static final int MODE_LOGIN = 240;
	public static final int MODE_REGISTER = 255;
	public static final String ACTION_KP_AUTH = "action_kp_auth";

	/**
	 * Holds MODE_LOGIN or MODE_REGISTER. It decides whether confirm logs in or registers, and
	 * whether the verification code is checked and reset.
	 */
	int mode;
	private AutoCompleteTextView usernameView;
	private TextView titleView;
	TextView pwdView;
	TextView verView;
	private Button okBtn;
	private Button notRegBtn;
	private TextView legalView;
	private View verLine;
	private View qqLayout;
	private View qqBtn;
	/**
	 * isLogin is true while the form shows register mode. The toggle button flips it together with
	 * mode.
	 */
	private boolean isLogin = false;
	ImageView verImg;
	ArrayList<StringBuilder> supportMailList = new ArrayList<StringBuilder>();

	public BroadcastReceiver kpReceiver;
	/**
	 * Registered on the username field in initAutoComplete.
	 */
	TextWatcher textWatcher = new EmailSuffixWatcher(this);

	private void init() {

		notRegBtn = (Button) findViewById(Util.getResourceID(this, "kp_login_title_register", ResType.id));
		qqBtn = findViewById(Util.getResourceID(this, "activity_select_login_qqlogin", ResType.id));
		qqLayout = findViewById(Util.getResourceID(this, "activity_select_login_layout", ResType.id));
		titleView = (TextView) findViewById(Util.getResourceID(this, "activity_login_register_id_title", ResType.id));
		usernameView = (AutoCompleteTextView) findViewById(Util.getResourceID(this, "edittext_username", ResType.id));
		pwdView = (TextView) findViewById(Util.getResourceID(this, "edittext_password", ResType.id));
		okBtn = (Button) findViewById(Util.getResourceID(this, "button_login", ResType.id));
		legalView = (TextView) findViewById(Util.getResourceID(this, "activity_login_register_id_legal", ResType.id));
		verView = (TextView) findViewById(Util.getResourceID(this, "verText", ResType.id));
		verImg = (ImageView) findViewById(Util.getResourceID(this, "verImg", ResType.id));
		verLine = findViewById(Util.getResourceID(this, "relativelayout_verCode", ResType.id));

		// Needs usernameView, so it runs after the lookups above.
		initAutoComplete();
		mode = MODE_LOGIN;
		// Login mode hides the verification-code row and leaves the title and legal text empty.
		if (mode == MODE_LOGIN) {
			titleView.setText("");
			legalView.setText("");
			okBtn.setText(Util.getResourceID(this, "login", ResType.string));
			verLine.setVisibility(View.GONE);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		okBtn.setOnClickListener(this);
		notRegBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		// Register mode is reached through the same click path the toggle uses, so both routes set
		// up the form identically. When the extra is absent, the form stays in login mode.
		if (getIntent().getIntExtra("mode", MODE_LOGIN) == MODE_REGISTER)
			onClick(notRegBtn);
	}

	private void initAutoComplete() {
		initSupportMailArray();

		// Backed directly by supportMailList, so the watcher's in-place edits change the
		// suggestions shown.
		ArrayAdapter<StringBuilder> adapter = new ArrayAdapter<StringBuilder>(
				this, Util.getResourceID(this, "kp_dropdown_item_1line", ResType.layout),
				supportMailList);
		usernameView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		usernameView.addTextChangedListener(textWatcher);
	}

	private void initSupportMailArray() {
		String[] supportLit = getResources().getStringArray(
				Util.getResourceID(this, "array_suppotedmail", ResType.array));
		// For example, an array item "example.com" becomes "@example.com".
		for (int i = 0; i < supportLit.length; i++) {
			StringBuilder built = new StringBuilder("@");
			built.append(supportLit[i]);
			supportMailList.add(built);
		}
	}

	@Override
	public void onClick(View v) {
		int login_btnid = Util.getResourceID(this, "button_login", ResType.id);
		int notreg_btnid = Util.getResourceID(this, "kp_login_title_register", ResType.id);
		int qq_btnid = Util.getResourceID(this, "activity_select_login_qqlogin", ResType.id);

		if (v.getId() == login_btnid) {
			String usernmStr = usernameView.getText().toString().trim();
			String pwdStr = pwdView.getText().toString().trim();
			String verStr = verView.getText().toString().trim();

			// checkInput reads the fields again and shows its own message before returning false.
			if (!checkInput())
				return;
			if (mode == MODE_LOGIN) {
				doLogin(usernmStr, pwdStr);
			} else {
				doRegister(usernmStr, pwdStr, verStr);
			}
		} else if (v.getId() == notreg_btnid) {
			// isLogin true means the form is in register mode, so this branch switches back to
			// login and shows the QQ row again.
			if (isLogin) {
				titleView.setText("");
				legalView.setText("");
				notRegBtn.setText(Util.getResourceID(this, "register", ResType.string));
				okBtn.setText(Util.getResourceID(this, "login", ResType.string));
				verLine.setVisibility(View.GONE);
				qqLayout.setVisibility(View.VISIBLE);
				mode = MODE_LOGIN;
				isLogin = false;
			} else {
				notRegBtn.setText(Util.getResourceID(this, "login", ResType.string));
				titleView
						.setText(Util.getResourceID(this, "register_only_email", ResType.string));
				// The legal text is HTML; LinkMovementMethod makes its links tappable.
				legalView.setMovementMethod(LinkMovementMethod.getInstance());
				legalView.setText(Html.fromHtml(getString(Util.getResourceID(this, "press_register_agree_legal", ResType.string))));
				okBtn.setText(Util.getResourceID(this, "register", ResType.string));
				// Entering register mode shows the code row and fetches a fresh image. Tapping the
				// image fetches another one.
				verLine.setVisibility(View.VISIBLE);
				doSetImg();
				qqLayout.setVisibility(View.GONE);
				verImg.setOnClickListener(new RefreshImgListener(this));
				mode = MODE_REGISTER;
				isLogin = true;
			}
		} else if (v.getId() == qq_btnid) {
			new QQLoginHelper(this).doLogin();
		}

	};

	private boolean checkInput() {
		String username = usernameView.getText().toString().trim();
		String pwsStr = pwdView.getText().toString().trim();
		String verStr = verView.getText().toString().trim();

		if (!username
				.matches("([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}")) {
			showMsg("账号格式不符合邮箱格式!");
		} else {
			// The trimmed password must be 6 to 32 characters inclusive, so 5 fails and 32 passes.
			if (pwsStr.length() > 32 || pwsStr.length() < 6) {
				showMsg("密码长度必须在6-32位之间!");
			} else {
				if (mode == MODE_REGISTER) {
					// Only register mode requires a code of exactly 4 characters; login ignores
					// verView.
					if (verStr.length() != 4) {
						showMsg("验证码不正确!");
						return false;
					}
				}
				return true;
			}
		}
		// Reached after the email or password message has been shown.
		return false;

	}

	private void doLogin(String username, String pwsStr) {
		new LoginTask(this, username, pwsStr).execute();
	}

	/**
	 * Gets a KPAuth on the calling thread and broadcasts it, without setting a result or closing
	 * this screen.
	 */
	public void doRequestAccessToken(String username, String pwsStr) {
		KPAuth auth = KPManager.getLoginHelper().xAccessToken(username, pwsStr);
		Util.broadcastAuth(this, auth);
	}

	private void doRegister(String username, String password, String verStr) {
		new RegisterTask(this, username, password, verStr).execute();
	}

	void doSetImg() {
		new VerCodeTask(this).execute();
	}

	/**
	 * reset and showMsg post their work to the UI thread, so the background tasks can call them.
	 */
	void reset() {
		runOnUiThread(new ResetRunnable(this));
	}

	void showMsg(String info) {
		runOnUiThread(new ToastRunnable(this, info));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Same ignored unregister failure as in KPAuthView.
		try {
			this.unregisterReceiver(kpReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResourceID(this, "kp_activity_login", ResType.layout));
		init();

	}
}
