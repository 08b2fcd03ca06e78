/*
 * Fetches a remote path's metadata on an AsyncTask worker thread for KPOpenAPI.metadata with a
 * callback. withChildren is the Boolean that method calls recursive, forwarded to api.metadata
 * unchanged. The SybedorFile result goes to onSuccess, and any exception goes through
 * KPOpenAPI.handleException to onFail.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import cn.sybedor.client.model.SybedorFile;

final class MetadataTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String path;
    private final Boolean withChildren;

    MetadataTask(KPOpenAPI openApi, String path, Boolean withChildren,
            KPCallback callback) {
        super();
        this.openApi = openApi;
        this.path = path;
        this.withChildren = withChildren;
        this.callback = callback;
    }

    private final Void fetchMetadata() {
        try {
            SybedorFile result = openApi.api.metadata(path, withChildren);
            callback.onSuccess(result);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return fetchMetadata();
    }

}
