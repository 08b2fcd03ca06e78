package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.c.a_2;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.c.c;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.d;
import com.zenrilor.note.YodaNDK;

import java.util.HashMap;

public final class Register implements d {

    @Override
    public Bundle a(Context context, Request request) {
        b response = null;
        final Bundle resultData = new Bundle();

        final String username = "" + request.a("username");
        final String email = "" + request.a("email");
        final String passwd = "" + request.a("passwd");

        if (!username.isEmpty() && !email.isEmpty() && !passwd.isEmpty()) {
            String passwdHex = "" + new YodaNDK().hexPasswd(username, passwd);
            passwdHex = passwdHex.trim();
            if (passwdHex.length() > 32) {
                passwdHex = passwdHex.substring(0, 32);
            }

            final a_2 rh = new a_2(context, YNoteRequestManager.serverUrl + "/ynote/register.php");
            rh.a(c.POST);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user", username);
            map.put("passwd", passwdHex);
            map.put("email", email);
            rh.a(map);

            try {
                response = rh.b();
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            }

            if (response != null) {
                Log.d("register:", "" + new String(response.b));
                resultData.putString("object", new String(response.b));
            } else {
                Log.e("error:", "no result.");
            }
        }

        return resultData;
    }

}
