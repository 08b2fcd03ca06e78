/*
 * Deletes a remote path on an AsyncTask worker thread for KPOpenAPI.delete when a callback is
 * given, with failures mapped by KPOpenAPI.handleException.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

final class DeleteTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String path;

    DeleteTask(KPOpenAPI openApi, String path, KPCallback callback) {
        super();
        this.openApi = openApi;
        this.path = path;
        this.callback = callback;
    }

    private final Void deleteFile() {
        try {
            openApi.api.delete(path);
            // Reached only if api.delete returned without throwing; the call yields no value, so
            // success is signalled with a null result.
            callback.onSuccess(null);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return deleteFile();
    }

}
