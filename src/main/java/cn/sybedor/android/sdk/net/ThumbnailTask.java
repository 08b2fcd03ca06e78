/*
 * Loads a thumbnail of a remote path at the requested width and height on an AsyncTask worker
 * thread for KPOpenAPI.thumbnail with a callback, and delivers it as a Drawable. Failures go
 * through KPOpenAPI.handleException to onFail.
 */
package cn.sybedor.android.sdk.net;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class ThumbnailTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;
    private final int width;
    private final int height;
    private final String path;

    ThumbnailTask(KPOpenAPI openApi, int width, int height, String path,
            KPCallback callback) {
        super();
        this.openApi = openApi;
        this.width = width;
        this.height = height;
        this.path = path;
        this.callback = callback;
    }

    private final Void loadThumbnail() {
        try {
            // The whole image is collected in memory before decoding. No progress listener is
            // passed, so the callback hears nothing until the Drawable is built, with path given
            // as its source name.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            openApi.api.thumbnail(width, height, path, out, null);
            ByteArrayInputStream in = new ByteArrayInputStream(
                    out.toByteArray());
            Drawable result = Drawable
                    .createFromStream(in, path);
            callback.onSuccess(result);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return loadThumbnail();
    }

}
