/*
 * Creates a share link for a remote path on an AsyncTask worker thread for KPOpenAPI.shares with a
 * callback. It passes the path, the password and the value stored as expiry to api.shares in that
 * order. The resulting SybedorPublicLink goes to onSuccess, and any exception goes through
 * KPOpenAPI.handleException to onFail.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import cn.sybedor.client.model.SybedorPublicLink;

final class SharesTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String path;
    private final String password;
    private final String expiry;

    SharesTask(KPOpenAPI openApi, String path, String password,
            String expiry, KPCallback callback) {
        super();
        this.openApi = openApi;
        this.path = path;
        this.password = password;
        this.expiry = expiry;
        this.callback = callback;
    }

    private final Void shareLink() {
        try {
            SybedorPublicLink result = openApi.api.shares(path, password, expiry);
            callback.onSuccess(result);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return shareLink();
    }

}
