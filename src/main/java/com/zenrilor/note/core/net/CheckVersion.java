package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.c.a_2;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.d;

public final class CheckVersion implements d {

    @Override
    public Bundle a(Context context, Request request) {
        b response = null;
        final Bundle resultData = new Bundle();
        final a_2 rh = new a_2(context, YNoteRequestManager.serverUrl + "/ynote/ver.php?platform=android");
        try {
            response = rh.b();
        } catch (Exception e) {
            Log.e("error:", e.getMessage());
        }

        if (response != null && response.b != null) {
            Log.d("ver:", "" + new String(response.b));
            resultData.putString("result", new String(response.b));
        } else {
            Log.e("error:", "no result.");
        }

        return resultData;
    }

}
