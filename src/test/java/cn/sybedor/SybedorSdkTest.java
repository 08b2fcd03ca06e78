/*
 * Drives the SDK's sign-in screens, open-API file calls and master calls under Robolectric against
 * a SybedorServer started fresh for each test in a temporary folder. setUp starts the server,
 * points the SDK at it, initialises KPManager and registers a receiver that collects every
 * action_kp_auth broadcast into auths; tearDown undoes both. Small helpers fill fields, tap
 * buttons and create accounts, and waitFor from TestApp holds a test until a condition becomes
 * true.
 */
package cn.sybedor;

import static com.zenrilor.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.sybedor.android.kss.KssDef.KssAPIResult;
import cn.sybedor.android.kss.KssDownload.RequestDownloadInfo;
import cn.sybedor.android.kss.KssUpload.RequestUploadInfo.RequestUploadState;
import cn.sybedor.android.kss.appmaster.KssHttpClientSetting;
import cn.sybedor.android.kss.appmaster.KssMasterExample;
import cn.sybedor.android.kss.appmaster.SybeDorMaster;
import cn.sybedor.android.kss.implement.HttpClientDownload;
import cn.sybedor.android.kss.implement.KPDownloadTransControl;
import cn.sybedor.android.kss.utils.ApiUtil;
import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.net.KPCallback;
import cn.sybedor.android.sdk.net.KPException;
import cn.sybedor.android.sdk.net.KPOpenAPI;
import cn.sybedor.android.sdk.net.LoginHelper;
import cn.sybedor.android.sdk.ui.KPAuthView;
import cn.sybedor.android.sdk.ui.KPLoginView;
import cn.sybedor.client.model.SybedorFile;
import cn.sybedor.client.model.SybedorPublicLink;
import cn.sybedor.client.model.SybedorUser;
import cn.sybedor.server.SybedorServer;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.TAuthView;
import com.zenrilor.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 (sign-in screens), 23 (KPOpenAPI file calls) and 24 (KSS master calls) against SybedorServer. */
@RunWith(RobolectricTestRunner.class)
public class SybedorSdkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SybedorServer server;
	private Application app;
	/** The "action_kp_auth" broadcasts that hand the token to the app. */
	private final List<Intent> auths = new CopyOnWriteArrayList<Intent>();
	/**
	 * Registered in setUp and unregistered in tearDown, so only broadcasts sent during one test
	 * reach auths.
	 */
	private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			auths.add(intent);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = SybedorServer.start(tmp.newFolder("server"), 0);
		server.pointSdkHere();
		KPManager.init("YOUR_SYBEDOR_APP_KEY", "YOUR_SYBEDOR_APP_SECRET");
		app = RuntimeEnvironment.getApplication();
		app.registerReceiver(authReceiver, new IntentFilter("action_kp_auth"));
	}

	@After
	public void tearDown() {
		app.unregisterReceiver(authReceiver);
		server.stop();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps OK on the login screen; the toast it answers with, or null when the screen closed. */
	private static String submit(KPLoginView view) throws Exception {
		// The toast count is taken before the tap, so an older toast cannot be mistaken for this
		// submit's answer.
		int toasts = ShadowToast.shownToastCount();
		view.findViewById(R.id.button_login).performClick();
		// Either outcome ends the wait: the screen finishing on success or a new toast on refusal.
		waitFor(() -> view.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return view.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the captcha image the register screen shows and returns its text. */
	private String newCaptcha(String previous) throws Exception {
		// Waiting for a value other than previous makes sure the screen has fetched a new image,
		// not the one already answered.
		waitFor(() -> server.lastCaptcha() != null && !server.lastCaptcha().equals(previous));
		return server.lastCaptcha();
	}

	/** Registers an account through LoginHelper (captcha image fetched) and signs the open API in. */
	private KPAuth account(String email) throws Exception {
		LoginHelper helper = KPManager.getLoginHelper();
		// Opening the captcha URL makes the server issue a captcha, which register then answers
		// with lastCaptcha.
		new URL(helper.verCode()).openStream().close();
		KPAuth auth = helper.register(email, "secret1", server.lastCaptcha());
		// Later open-API calls in the test run as this new account.
		KPManager.setAuthToken(auth.getToken(), auth.getSecret());
		return auth;
	}

	private static KPLoginView open(KPAuthView auth, int button, int mode) {
		auth.findViewById(button).performClick();
		// The auth screen starts the login screen for a result; the test checks the mode extra and
		// builds that screen itself from the same intent.
		Intent next = shadowOf(auth).getNextStartedActivityForResult().intent;
		assertEquals(mode, next.getIntExtra("mode", 0));
		return Robolectric.buildActivity(KPLoginView.class, next).setup().get();
	}

	// new user from KPAuthView, register with captcha (wrong one refused, new image), token to the app.
	@Test
	public void registerWithCaptchaHandsTokenToApp() throws Exception {
		KPAuthView auth = Robolectric.buildActivity(KPAuthView.class).setup().get();
		KPLoginView reg = open(auth, R.id.activity_select_login_register, KPAuthView.MODE_REGISTER);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.relativelayout_verCode).getVisibility());
		String captcha = newCaptcha(null);

		type(reg, R.id.edittext_username, "new@example.com");
		type(reg, R.id.edittext_password, "secret1");
		// A wrong captcha is refused with a toast, the password field is emptied and a new captcha
		// image is fetched, so the password is typed again below.
		type(reg, R.id.verText, "0000");
		assertEquals("注册验证码错误或者失效", submit(reg));
		assertEquals("", text(reg, R.id.edittext_password));
		captcha = newCaptcha(captcha);

		type(reg, R.id.edittext_password, "secret1");
		type(reg, R.id.verText, captcha);
		// null means the screen closed instead of showing a toast, so registration succeeded.
		assertNull(submit(reg));
		ShadowActivity result = shadowOf(reg);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		String token = result.getResultIntent().getStringExtra("kp_access_token");
		assertFalse(token.isEmpty());

		// Handing the result back to the auth screen makes it broadcast the token to the app and
		// finish.
		shadowOf(auth).receiveResult(new Intent(app, KPLoginView.class), Activity.RESULT_OK, result.getResultIntent());
		waitFor(() -> !auths.isEmpty());
		assertEquals(1, auths.size());
		assertEquals(token, auths.get(0).getStringExtra("kp_access_token"));
		assertTrue(auth.isFinishing());
		KPManager.setAuthToken(token, auths.get(0).getStringExtra("kp_access_secret"));
		// Signed in with the broadcast token and secret, the open API sees the registered account.
		assertEquals("new@example.com", ((SybedorUser) KPManager.getOpenAPI().accountInfo(null)).userName);
	}

	// e-mail login screen: suffix completion, input checks, taken e-mail on register, wrong and right password.
	@Test
	public void emailLoginChecksInputAndPassword() throws Exception {
		// An existing account is needed for the taken-e-mail and password checks.
		account("old@example.com");
		KPAuthView auth = Robolectric.buildActivity(KPAuthView.class).setup().get();
		KPLoginView login = open(auth, R.id.activity_select_login_login, KPAuthView.MODE_LOGIN);
		assertEquals(View.GONE, login.findViewById(R.id.relativelayout_verCode).getVisibility());

		AutoCompleteTextView user = (AutoCompleteTextView) login.findViewById(R.id.edittext_username);
		// Typing a partial address offers exactly one completed address once the main looper has
		// run the filter.
		user.setText("old@16");
		ShadowLooper.idleMainLooper();
		assertEquals(1, user.getAdapter().getCount());
		assertEquals("old@163.com", user.getAdapter().getItem(0).toString());

		type(login, R.id.edittext_password, "secret1");
		// The user field still holds the partial text, so the e-mail format check refuses it.
		assertEquals("账号格式不符合邮箱格式!", submit(login));
		user.setText("old@example.com");
		type(login, R.id.edittext_password, "12345");
		// A five-character password is refused, while the seven-character secret1 used elsewhere
		// passes.
		assertEquals("密码长度必须在6-32位之间!", submit(login));

		// Remembered so newCaptcha waits for the image the switch to register fetches.
		String shown = server.lastCaptcha();
		login.findViewById(R.id.kp_login_title_register).performClick(); // to register: the e-mail is taken
		assertEquals(View.VISIBLE, login.findViewById(R.id.relativelayout_verCode).getVisibility());
		type(login, R.id.edittext_password, "secret1");
		type(login, R.id.verText, newCaptcha(shown));
		// Registering an e-mail that already has an account fails with a toast, and the screen
		// stays open.
		assertEquals("注册失败，可能用户邮箱已被占用", submit(login));
		login.findViewById(R.id.kp_login_title_register).performClick(); // back to login
		assertEquals(View.GONE, login.findViewById(R.id.relativelayout_verCode).getVisibility());

		type(login, R.id.edittext_password, "wrong12");
		// A wrong password is refused and the field emptied, as on the register screen.
		assertEquals("登陆失败，可能用户密码不对或者无此帐号", submit(login));
		assertEquals("", text(login, R.id.edittext_password));
		type(login, R.id.edittext_password, "secret1");
		assertNull(submit(login));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse(shadowOf(login).getResultIntent().getStringExtra("kp_access_token").isEmpty());
	}

	// QQ login from KPAuthView: the QQ token is swapped for a Sybedor token handed to the app.
	@Test
	public void qqLoginHandsSybedorTokenToApp() throws Exception {
		KPAuthView auth = Robolectric.buildActivity(KPAuthView.class).setup().get();
		auth.findViewById(R.id.activity_select_login_qqlogin).performClick();
		Intent qq = shadowOf(auth).getNextStartedActivity();
		assertEquals(TAuthView.class.getName(), qq.getComponent().getClassName());
		// Setting up TAuthView alone completes the sign-in; the test taps nothing on it and only
		// waits for the broadcast.
		Robolectric.buildActivity(TAuthView.class, qq).setup();
		waitFor(() -> !auths.isEmpty());
		assertEquals(1, auths.size());
		assertTrue(auth.isFinishing());
		KPManager.setAuthToken(auths.get(0).getStringExtra("kp_access_token"),
				auths.get(0).getStringExtra("kp_access_secret"));
		assertEquals("qquser", ((SybedorUser) KPManager.getOpenAPI().accountInfo(null)).userName);
		try { // a QQ token that is not the openid's: the server's error, not a network error
			KPManager.getLoginHelper().loginByQQ("token-1", "2");
			fail();
		} catch (KPException e) {
			assertEquals(KPException.NetError.bad_openid, e.getError());
		}
	}

	// every KPOpenAPI file call without a callback returns its result (null on error).
	@Test
	public void openApiCallsWithoutCallback() throws Exception {
		account("files@example.com");
		KPOpenAPI api = KPManager.getOpenAPI();
		File png = new File(tmp.getRoot(), "pic.png");
		// A real 40 by 20 PNG, so thumbnail below has an image to scale.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] data = Files.readAllBytes(png.toPath());

		assertEquals("docs", ((SybedorFile) api.createFolder("/docs", null)).name);
		// A second createFolder on an existing path returns null instead of throwing.
		assertNull(api.createFolder("/docs", null)); // exists
		// upload without a callback returns null even on success; the metadata call below shows
		// the file arrived.
		assertNull(api.upload("/docs/pic.png", png, null));
		SybedorFile docs = (SybedorFile) api.metadata("/docs", true, null);
		assertEquals(1, docs.files.size());
		assertEquals(data.length, ((SybedorFile) docs.files.get(0)).size);
		assertEquals("copy.png", ((SybedorFile) api.copy("/docs/pic.png", "/docs/copy.png", null)).name);
		// move's return value is not checked; the two metadata calls confirm the source is gone
		// and the target exists.
		api.move("/docs/copy.png", "/moved.png", null);
		assertNull(api.metadata("/docs/copy.png", false, null));
		assertNotNull(api.metadata("/moved.png", false, null));

		SybedorPublicLink link = (SybedorPublicLink) api.shares("/docs/pic.png", "pw", "public", null);
		// The share link is a plain URL; reading it returns the uploaded bytes unchanged.
		try (InputStream in = new URL(link.url).openStream()) {
			assertArrayEquals(data, in.readAllBytes());
		}
		assertNotNull((Drawable) api.thumbnail(10, 10, "/docs/pic.png", null));
		assertNull(api.thumbnail(10, 10, "/nothere.png", null));
		SybedorUser me = (SybedorUser) api.accountInfo(null);
		assertEquals("files@example.com", me.userName);
		// At least twice the file size: the copy was moved, not deleted, so both pic.png and
		// moved.png count.
		assertTrue(me.quotaUsed >= 2 * data.length);

		File back = new File(tmp.getRoot(), "back.png");
		Files.write(back.toPath(), "ALTER INHALT".getBytes()); // an older local copy, overwritten
		// With the third argument true the existing back.png is replaced by the server copy.
		api.download("/docs/pic.png", back, true, null);
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		api.delete("/docs", null);
		assertNull(api.metadata("/docs", true, null));
	}

	/** Records what a KPCallback is told: "ok", "fail <code> <error>"; answers progress with goOn. */
	static final class Recorder implements KPCallback {
		final List<Object> seen = new CopyOnWriteArrayList<Object>();
		final boolean goOn;
		volatile int progress;

		Recorder(boolean goOn) {
			this.goOn = goOn;
		}

		/**
		 * A null result is recorded as the string ok so await always has something non-null to
		 * return.
		 */
		public void onSuccess(Object result) {
			seen.add(result == null ? "ok" : result);
		}

		public void onFail(int code, KPException e, String info) {
			seen.add("fail " + code + " " + e.getError() + " " + info);
		}

		/**
		 * Each progress report counts once; returning false asks the transfer to stop, which the
		 * stopped-download check relies on.
		 */
		public boolean onProgress(long a, long b) {
			progress++;
			return goOn;
		}

		/**
		 * Waits for the first report and fails if more than one has arrived by then, so each call
		 * must report exactly once.
		 */
		Object await() throws Exception {
			waitFor(() -> !seen.isEmpty());
			assertEquals(1, seen.size());
			return seen.get(0);
		}
	}

	// with a KPCallback the calls report on it: results, progress, failures mapped to KPException.
	@Test
	public void openApiCallsReportOnCallback() throws Exception {
		KPOpenAPI api = KPManager.getOpenAPI();
		Recorder noLogin = new Recorder(true);
		// Before any sign-in the call returns null and reports the not-logged-in failure with code
		// 888 on the callback.
		assertNull(api.accountInfo(noLogin));
		assertEquals("fail 888 client_not_login 用户未登录", noLogin.await());

		account("async@example.com");
		// 5 << 20 is 5,242,880 bytes; the master test asserts getBlockCount 2 for the same size,
		// so the upload crosses a block boundary.
		byte[] data = new byte[5 << 20]; // two KSS blocks
		// A fixed seed gives the same random bytes on every run.
		new Random(1).nextBytes(data);
		File big = tmp.newFile("big.bin");
		Files.write(big.toPath(), data);
		Recorder up = new Recorder(true);
		api.upload("/big.bin", big, up);
		assertEquals("ok", up.await());
		// At least one progress report arrived before the success.
		assertTrue(up.progress > 0);

		Recorder meta = new Recorder(true);
		api.metadata("/", true, meta);
		assertEquals("big.bin", ((SybedorFile) ((SybedorFile) meta.await()).files.get(0)).name);

		File back = new File(tmp.getRoot(), "back.bin");
		Recorder down = new Recorder(true);
		api.download("/big.bin", back, false, down);
		assertEquals("ok", down.await());
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		Files.write(back.toPath(), "ALTER INHALT".getBytes()); // a local copy, kept when a download stops
		Recorder stop = new Recorder(false);
		// goOn false makes the first progress report stop the download, which then reports a fail
		// and leaves back.bin as it was.
		api.download("/big.bin", back, false, stop);
		assertTrue(stop.await().toString().startsWith("fail"));
		assertEquals("ALTER INHALT", new String(Files.readAllBytes(back.toPath())));

		Recorder del = new Recorder(true);
		api.delete("/missing", del);
		assertEquals("fail 404 file_not_exist 文件夹不存在，父目录不存在", del.await());
	}

	// SybeDorMaster request upload, upload data, commit, request download; known file, bad token, full disk.
	@Test
	public void kssMasterUploadCommitAndDownload() throws Exception {
		account("kss@example.com");
		// The master calls take a token as an argument; xLiveToken supplies the one the test
		// server accepts for this account.
		String token = server.xLiveToken("kss@example.com");
		HttpClient http = KssHttpClientSetting.getStaticHttpClient();
		byte[] data = new byte[5 << 20];
		new Random(2).nextBytes(data);
		File f = tmp.newFile("kss.bin");
		Files.write(f.toPath(), data);

		// requestUpload, uploadData and uploadCommit must run in this order: the request yields
		// RequestInfo and Stub, the data step yields UploadInfo, and the commit needs Stub and
		// UploadInfo.
		SybeDorMaster.RequestUploadResultPack req = SybeDorMaster.requestUpload(http, f, "/in", token);
		assertEquals(RequestUploadState.NeedUpload, req.RequestInfo.getRequestUploadState());
		SybeDorMaster.UploadResultPack sent = SybeDorMaster.uploadData(http, f, req.RequestInfo, null);
		assertEquals(KssAPIResult.OK, sent.KssResult);
		assertEquals(SybeDorMaster.KPMasterResult.OK, SybeDorMaster.uploadCommit(http, token, req.Stub, sent.UploadInfo));

		RequestDownloadInfo info = SybeDorMaster.requestDownload(http, token, "/in/kss.bin");
		assertEquals(KssAPIResult.OK, info.getResult());
		assertEquals(data.length, info.getFileSize());
		assertEquals(2, info.getBlockCount());
		File back = new File(tmp.getRoot(), "back.bin");
		KPDownloadTransControl out = new KPDownloadTransControl();
		// KPDownloadTransControl receives the blocks and is closed before back.bin is read.
		out.init(back, false);
		HttpClientDownload down = new HttpClientDownload(http, null);
		assertTrue(down.init(info, null, null));
		assertEquals(KssAPIResult.OK, down.download(out));
		out.close();
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));

		// Asking to upload the same content again is answered with FileExisted instead of
		// NeedUpload.
		assertEquals(RequestUploadState.FileExisted,
				SybeDorMaster.requestUpload(http, f, "/in", token).RequestInfo.getRequestUploadState());
		// A bad token gives null from requestUpload but an Error result from requestDownload.
		assertNull(SybeDorMaster.requestUpload(http, f, "/in", "bad-token"));
		assertEquals(KssAPIResult.Error, SybeDorMaster.requestDownload(http, "bad-token", "/in/kss.bin").getResult());

		// The quota is ten bytes above one file while the account already holds one, so a second
		// file no longer fits at commit.
		server.quota = data.length + 10;
		// Changing the first byte gives new content, so the request ends in an upload rather than
		// FileExisted.
		data[0]++;
		Files.write(f.toPath(), data);
		req = SybeDorMaster.requestUpload(http, f, "/other", token);
		sent = SybeDorMaster.uploadData(http, f, req.RequestInfo, null);
		assertEquals(SybeDorMaster.KPMasterResult.SpaceError,
				SybeDorMaster.uploadCommit(http, token, req.Stub, sent.UploadInfo));
	}

	// a file hashed is closed; blanks between the master's tags; the older example calls and their parameters.
	@Test
	public void kssMasterRepliesAndExampleCalls() throws Exception {
		File a = tmp.newFile("a.txt");
		Files.write(a.toPath(), "abc".getBytes());
		// The expected value is the SHA-1 hex digest of the three bytes abc; heldOpen then checks
		// calSha1 closed the file.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ApiUtil.calSha1(a));
		assertFalse(com.zenrilor.TestApp.heldOpen(a));

		List<String> queries = new CopyOnWriteArrayList<String>();
		HttpServer master = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A local HTTP server records each raw query and answers every request with the same xLive
		// reply, which has a blank between its tags.
		master.createContext("/", ex -> {
			queries.add(String.valueOf(ex.getRequestURI().getRawQuery()));
			byte[] reply = "<xLive result=\"autoCommit\"><s>stub</s> </xLive>".getBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		master.start();
		// ServerURL is static, so it is saved here and restored in finally for the tests that
		// follow.
		String xsvr = SybeDorMaster.ServerURL;
		SybeDorMaster.ServerURL = "127.0.0.1:" + master.getAddress().getPort();
		try {
			HttpClient http = KssHttpClientSetting.getStaticHttpClient();
			// The blank after the s element does not stop requestUpload from reading the stub.
			assertEquals("stub", SybeDorMaster.requestUpload(http, a, "/in", "token").Stub);
			assertTrue(KssMasterExample.getProxies(http).startsWith("<xLive"));
			KssMasterExample.requestDownload(http, "key1");
			// The last recorded query shows requestDownload sends its key as the secure_key
			// parameter.
			assertEquals("secure_key=key1", queries.get(queries.size() - 1));
		} finally {
			master.stop(0);
			SybeDorMaster.ServerURL = xsvr;
		}
	}
}
