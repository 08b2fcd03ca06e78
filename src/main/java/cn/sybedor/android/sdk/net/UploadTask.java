/*
 * Uploads a local File to a remote path on an AsyncTask worker thread for KPOpenAPI.upload with a
 * callback. Progress and outcome are reported through a KPCallbackAdapter that wraps the callback.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import java.io.File;

final class UploadTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String path;
    private final File file;

    UploadTask(KPOpenAPI openApi, KPCallback callback, String path, File file) {
        super();
        this.openApi = openApi;
        this.callback = callback;
        this.path = path;
        this.file = file;
    }

    private final Void uploadFile() {
        try {
            KPCallbackAdapter adapter = new KPCallbackAdapter(callback);
            openApi.api.uploadFile(path, file, adapter.getProgressListener());
            adapter.onSuccess(null);
        } catch (Exception e) {
            // The stack trace is printed before the exception is mapped and sent to the callback's
            // onFail.
            e.printStackTrace();
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return uploadFile();
    }

}
