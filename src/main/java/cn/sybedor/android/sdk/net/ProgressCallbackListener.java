/*
 * Adapts the client's ProgressListener calls to a KPCallbackAdapter. Each processing report is
 * forwarded to onProgress, and its boolean result is returned unchanged; completion becomes
 * onSuccess with a null result.
 */
package cn.sybedor.android.sdk.net;

import cn.sybedor.client.http.ProgressListener;

final class ProgressCallbackListener implements ProgressListener {

    final KPCallbackAdapter adapter;

    ProgressCallbackListener(KPCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void completed() {
        adapter.onSuccess(null);
    }

    @Override
    public final int getUpdateInterval() {
        return 500;
    }

    @Override
    public final void started() {
    }

    @Override
    public final boolean processing(long count, long total) {
        return adapter.onProgress(count, total);
    }

}
