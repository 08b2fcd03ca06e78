/*
 * Copies a remote path to another on an AsyncTask worker thread, started by KPOpenAPI.copy with a
 * non-null callback. The SybedorFile returned by copyFromPath goes to onSuccess, and any exception
 * goes to onFail through KPOpenAPI.handleException; both are called on the worker thread.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import cn.sybedor.client.model.SybedorFile;

final class CopyTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String source;
    private final String target;

    CopyTask(KPOpenAPI openApi, String source, String target,
            KPCallback callback) {
        super();
        this.openApi = openApi;
        this.source = source;
        this.target = target;
        this.callback = callback;
    }

    private final Void copyFile() {
        try {
            SybedorFile result = openApi.api.copyFromPath(source, target);
            callback.onSuccess(result);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return copyFile();
    }

}
