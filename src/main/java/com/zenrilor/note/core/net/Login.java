/*
 * Checks a username and password against the server's checkuser.php by POST and returns the
 * trimmed response body as "object". Nothing is sent, and the bundle comes back empty, when either
 * value is empty after trimming.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.network.NetworkConnection.Method;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;

import java.util.HashMap;

public final class Login implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        ConnectionResult response = null;

        // Concatenation turns a missing extra into the text "null", so it is not empty and is sent
        // as is.
        final String username = "" + request.getString("username");
        final String passwd = "" + request.getString("passwd");

        String trimedUsername = username.trim();
        // The password is cut to its first 32 characters, so a 40-character input sends only
        // characters 1 to 32.
        String trimedPasswd = ("" + passwd).trim().trim();
        if (trimedPasswd.length() > 32) {
            trimedPasswd = trimedPasswd.substring(0, 32);
        }

        final Bundle resultData = new Bundle();
        if (!trimedUsername.isEmpty() && !trimedPasswd.isEmpty()) {
            final NetworkConnection rh = new NetworkConnection(context, YNoteRequestManager.serverUrl + "/ynote/checkuser.php");
            rh.setMethod(Method.POST);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user", trimedUsername);
            map.put("passwd", trimedPasswd);
            rh.setParameters(map);

            try {
                response = rh.execute();
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            }

            if (response != null) {
                Log.d("login:", "" + new String(response.body));
                resultData.putString("object", new String(response.body).trim());
            } else {
                Log.e("error:", "no result.");
            }
        }

        return resultData;
    }

}
