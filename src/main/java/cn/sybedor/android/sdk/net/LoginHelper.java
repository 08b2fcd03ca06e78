/*
 * Runs the login steps that fill the shared SybedorAPI session with an OAuth token key and secret,
 * and returns them as a KPAuth. Password login, registration and the verification-code request go
 * through SybedorAPI. The token exchange posts its forms itself with doPost and reads the replies
 * through KPResponse. Every public method turns failures into an unchecked KPException: server
 * errors are parsed from their msg text, and other errors mostly become net_error.
 */
package cn.sybedor.android.sdk.net;

import android.util.Base64;
import android.util.Log;

import cn.sybedor.android.sdk.KPConstants;
import cn.sybedor.android.sdk.bean.KPAuth;
import cn.sybedor.android.sdk.util.HMACSHA1;
import cn.sybedor.client.SybedorAPI;
import cn.sybedor.client.exception.SybedorServerException;
import cn.sybedor.client.session.OauthSession;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginHelper {
    /**
     * Base URL for the form posts; the system property sybedor.www overrides the built-in default.
     */
    public static String ServerURL = System.getProperty("sybedor.www", "https://www.sybedor.cn");

    private SybedorAPI api;
    /**
     * Set by verCode from the second element of verificationURL's result and sent by register, so
     * verCode must run first; until it succeeds, the field keeps its initial value.
     */
    private String verAuthID = "";

    public LoginHelper(OauthSession session) {
        api = SybedorAPI.getInstance(session);
    }

    @SuppressWarnings("unchecked")
    private KPResponse doPost(String uri, Map params) throws IOException {
        URL url = new URL(uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        StringBuffer sb = new StringBuffer();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = "";
            if (entry.getValue() != null) {
                value = (String) entry.getValue();
            }
            sb.append(URLEncoder.encode((String) entry.getKey())).append("=")
                    .append(URLEncoder.encode(value));
        }
        OutputStream os = conn.getOutputStream();
        os.write(sb.toString().getBytes());
        os.close();
        return new KPResponse(conn);
    }

    /**
     * Trades a QQ access token and openid for a Sybedor token, then converts that through
     * swapToken. The signed string must carry the same values as the form fields below, or the
     * signature no longer matches.
     */
    public KPAuth loginByQQ(String accessToken, String openid) {
        String needSignStr = "access_token=" + accessToken + "&openid="
                + openid + "&clientVersion=1&clientName="
                + "SybedorAndroid&deviceId=" + KPConstants.KP_DEVICE_ID;

        // Base64.DEFAULT ends its output with a line break, which trim removes before the
        // signature is URL-encoded.
        String sign = new String(
                Base64.encode(HMACSHA1.getHmacSHA1(needSignStr,
                        "YOUR_QQ_LOGIN_SIGN_KEY"), Base64.DEFAULT)).trim();
        sign = URLEncoder.encode(sign);

        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("sign", sign);
        kvs.put("access_token", accessToken);
        kvs.put("openid", openid);
        kvs.put("clientName", "SybedorAndroid");
        kvs.put("clientVersion", "1");
        kvs.put("deviceId", KPConstants.KP_DEVICE_ID);
        try {
            KPResponse resp = doPost(ServerURL + "/api.php?ac=oauth&op=tencent&act=mobilegettoken&f=android", kvs);
            String token = resp.getValueOrThrowNetException("xLive.token");
            return swapToken(token);
        } catch (KPException e) {
            throw e;
        } catch (Exception e) {
            throw new KPException(KPException.NetError.net_error);
        }
    }

    public KPAuth register(String email, String password, String nickname) {
        try {
            api.register(email, password, nickname, verAuthID,
                    KPConstants.KP_DEVICE_ID);
            KPAuth auth = new KPAuth();
            auth.setToken(api.getSession().token.key);
            auth.setSecret(api.getSession().token.secret);
            return auth;
        } catch (SybedorServerException e) {
            KPException exp = KPException.parse(e.msg);
            // A login_fail from the server during registration is reported as reg_fail; every
            // other server error is passed on as parsed.
            if (exp.getError() == KPException.NetError.login_fail) {
                throw new KPException(KPException.NetError.reg_fail);
            } else {
                throw exp;
            }
        } catch (Exception e) {
            throw new KPException(KPException.NetError.net_error);
        }
    }

    @SuppressWarnings("unchecked")
    public KPAuth swapToken(String token) {
        try {
            String oauth_token = api.requestToken().substring(64);
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauth_token", oauth_token);
            params.put("token", token);
            params.put("isajax", "1");
            KPResponse response = doPost(ServerURL + "/api.php?ac=open&op=qqauthorisecheck", params);
            Log.i("KpApi,swapToken:", response.getContentString());
            // accessToken runs only after the check post, and the session's token key and secret
            // are read after it, so the returned KPAuth holds the exchanged credentials; the body
            // of the post is only logged.
            api.accessToken();
            KPAuth auth = new KPAuth();
            auth.setToken(api.getSession().token.key);
            auth.setSecret(api.getSession().token.secret);
            return auth;
        } catch (SybedorServerException e) {
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException("QQ登录换快盘授权过程出错",KPException.NetError.net_error);
        }
    }

    public String verCode() {
        try {
            String[] result = api.verificationURL();
            // result[0] is returned to the caller, and result[1] is kept for the next register
            // call.
            verAuthID = result[1];
            return result[0];
        } catch (SybedorServerException e) {
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException(KPException.NetError.net_error);
        }
    }

    public KPAuth xAccessToken(String username, String password) {
        try {
            // On success the session holds the new token, which is copied into the returned
            // KPAuth.
            api.xAccessToken(username, password);
            KPAuth auth = new KPAuth();
            auth.setToken(api.getSession().token.key);
            auth.setSecret(api.getSession().token.secret);
            return auth;
        } catch (SybedorServerException e) {
            throw KPException.parse(e.msg);
        } catch (Exception e) {
            throw new KPException(KPException.NetError.net_error);
        }
    }
}
