package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.c.a_2;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.c.c;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.d;

import java.util.HashMap;

public final class Login implements d {

    @Override
    public Bundle a(Context context, Request request) {
        b response = null;

        final String username = "" + request.a("username");
        final String passwd = "" + request.a("passwd");

        String trimedUsername = username.trim();
        String trimedPasswd = ("" + passwd).trim().trim();
        if (trimedPasswd.length() > 32) {
            trimedPasswd = trimedPasswd.substring(0, 32);
        }

        final Bundle resultData = new Bundle();
        if (!trimedUsername.isEmpty() && !trimedPasswd.isEmpty()) {
            final a_2 rh = new a_2(context, YNoteRequestManager.serverUrl + "/ynote/checkuser.php");
            rh.a(c.POST);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user", trimedUsername);
            map.put("passwd", trimedPasswd);
            rh.a(map);

            try {
                response = rh.b();
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            }

            if (response != null) {
                Log.d("login:", "" + new String(response.b));
                resultData.putString("object", new String(response.b).trim());
            } else {
                Log.e("error:", "no result.");
            }
        }

        return resultData;
    }

}
