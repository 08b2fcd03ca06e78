/*
 * Downloads a remote path into a local File on an AsyncTask worker thread for KPOpenAPI.download
 * with a callback. Progress and outcome are reported through a KPCallbackAdapter that wraps the
 * callback.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import java.io.File;

final class DownloadTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String path;
    private final File file;
    private final boolean overwrite;

    DownloadTask(KPOpenAPI openApi, KPCallback callback, String path,
            File file, boolean overwrite) {
        super();
        this.openApi = openApi;
        this.callback = callback;
        this.path = path;
        this.file = file;
        this.overwrite = overwrite;
    }

    private final Void downloadFile() {
        try {
            // A new adapter for each run wraps the caller's callback, so download progress can
            // reach it through the adapter's progress listener.
            KPCallbackAdapter adapter = new KPCallbackAdapter(callback);
            openApi.api.downloadFile(path, file, overwrite, adapter.getProgressListener());
            adapter.onSuccess(null);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return downloadFile();
    }

}
