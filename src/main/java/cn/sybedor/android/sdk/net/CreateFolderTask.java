/*
 * Creates a remote folder on an AsyncTask worker thread for KPOpenAPI.createFolder when a callback
 * is given. The new folder's SybedorFile is passed to onSuccess, while any exception is mapped by
 * KPOpenAPI.handleException and reported through onFail.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import cn.sybedor.client.model.SybedorFile;

final class CreateFolderTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String path;

    CreateFolderTask(KPOpenAPI openApi, String path, KPCallback callback) {
        super();
        this.openApi = openApi;
        this.path = path;
        this.callback = callback;
    }

    private final Void createFolder() {
        try {
            SybedorFile result = openApi.api.createFolder(path);
            callback.onSuccess(result);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return createFolder();
    }

}
