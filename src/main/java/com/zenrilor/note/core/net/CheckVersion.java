/*
 * Fetches the latest version text for the android platform from the server's ver.php and hands the
 * body back as the "result" string.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;

public final class CheckVersion implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        ConnectionResult response = null;
        final Bundle resultData = new Bundle();
        final NetworkConnection rh = new NetworkConnection(context, YNoteRequestManager.serverUrl + "/ynote/ver.php?platform=android");
        try {
            response = rh.execute();
        } catch (Exception e) {
            Log.e("error:", e.getMessage());
        }

        // Callers must read a missing "result" key as no answer, since both a failed call and a
        // null body leave it out.
        if (response != null && response.body != null) {
            Log.d("ver:", "" + new String(response.body));
            resultData.putString("result", new String(response.body));
        } else {
            Log.e("error:", "no result.");
        }

        return resultData;
    }

}
