/*
 * Moves a remote path to a new location on an AsyncTask worker thread for KPOpenAPI.move with a
 * callback. Any exception goes through KPOpenAPI.handleException to onFail.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

final class MoveTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final String source;
    private final String target;

    MoveTask(KPOpenAPI openApi, String source, String target,
            KPCallback callback) {
        super();
        this.openApi = openApi;
        this.source = source;
        this.target = target;
        this.callback = callback;
    }

    private final Void moveFile() {
        try {
            openApi.api.move(source, target);
            // api.move yields nothing here, so a normal return is reported as success with a null
            // result.
            callback.onSuccess(null);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return moveFile();
    }

}
