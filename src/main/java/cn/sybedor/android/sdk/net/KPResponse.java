/*
 * Wraps an HttpURLConnection whose request has already been written, and reads its status, headers
 * and body, treating only HTTP 200 as success. The body is read once and cached as a string.
 * getValueOrThrowNetException turns a non-200 reply into a KPException built from its msg field.
 */
package cn.sybedor.android.sdk.net;

import cn.sybedor.client.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class KPResponse {

    private HttpURLConnection conn;

    private String contentString;

    public KPResponse(HttpURLConnection conn) {
        this.conn = conn;
    }

    public InputStream getContent() {
        InputStream is = null;
        try {
            // Non-200 replies are read from the error stream; if opening either stream throws,
            // null is returned.
            if (!isSuccess()) {
                is = new BufferedInputStream(conn.getErrorStream());
            } else {
                is = new BufferedInputStream(conn.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
            is = null;
        }
        return is;
    }

    public int getContentLength() {
        return conn.getContentLength();
    }

    public String getContentString() {
        // Cached because the connection's stream can be consumed only once; later calls return the
        // same text.
        if (contentString == null) {
            contentString = StringUtil.getStringFromStream(getContent());
        }
        return contentString;
    }

    public int getResponseCode() {
        // A failure to read the status is reported as 500, so isSuccess is false and getContent
        // takes the error-stream path.
        int responseCode = 500;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            responseCode = 500;
        }
        return responseCode;
    }

    public String getResponseProperty(final String key) {
        return conn.getHeaderField(key);
    }

    public String getValueOrThrowNetException(final String key) {
        if (!isSuccess()) {
            throw KPException.parse(StringUtil.getStringFromJson("msg",
                    getContentString()));
        }
        return StringUtil.getStringFromJson(key, getContentString());
    }

    public boolean isSuccess() {
        return getResponseCode() == 200;
    }

}
