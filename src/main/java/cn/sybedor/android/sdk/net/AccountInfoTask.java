/*
 * Fetches the account's user record on an AsyncTask worker thread, started by
 * KPOpenAPI.accountInfo, and hands it to the callback from that same worker thread. Any exception
 * goes through KPOpenAPI.handleException to the callback's onFail instead.
 */
package cn.sybedor.android.sdk.net;

import android.os.AsyncTask;

import cn.sybedor.client.model.SybedorUser;

final class AccountInfoTask extends AsyncTask<Void, Void, Void> {

    private final KPCallback callback;
    final KPOpenAPI openApi;

    AccountInfoTask(KPOpenAPI openApi, KPCallback callback) {
        super();
        this.openApi = openApi;
        this.callback = callback;
    }

    private final Void fetchAccountInfo() {
        try {
            SybedorUser result = openApi.api.accountInfo();
            callback.onSuccess(result);
        } catch (Exception e) {
            openApi.handleException(e, callback);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return fetchAccountInfo();
    }

}
