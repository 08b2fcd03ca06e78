/*
 * Creates an account through the server's register.php. The password is first turned into a hex
 * string by YodaNDK.hexPasswd with the username, trimmed and cut to 32 characters, then POSTed
 * together with user and email. The raw response body comes back as "object". The bundle stays
 * empty when any field is empty or the POST fails.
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
import com.zenrilor.note.YodaNDK;

import java.util.HashMap;

public final class Register implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        ConnectionResult response = null;
        final Bundle resultData = new Bundle();

        // Concatenation turns missing extras into the text "null", so only present but empty
        // values skip the request.
        final String username = "" + request.getString("username");
        final String email = "" + request.getString("email");
        final String passwd = "" + request.getString("passwd");

        if (!username.isEmpty() && !email.isEmpty() && !passwd.isEmpty()) {
            String passwdHex = "" + new YodaNDK().hexPasswd(username, passwd);
            passwdHex = passwdHex.trim();
            // Only the first 32 characters are kept, the same limit Login applies to its password.
            if (passwdHex.length() > 32) {
                passwdHex = passwdHex.substring(0, 32);
            }

            final NetworkConnection rh = new NetworkConnection(context, YNoteRequestManager.serverUrl + "/ynote/register.php");
            rh.setMethod(Method.POST);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user", username);
            map.put("passwd", passwdHex);
            map.put("email", email);
            rh.setParameters(map);

            try {
                response = rh.execute();
            } catch (Exception e) {
                Log.e("error:", e.getMessage());
            }

            if (response != null) {
                Log.d("register:", "" + new String(response.body));
                resultData.putString("object", new String(response.body));
            } else {
                Log.e("error:", "no result.");
            }
        }

        return resultData;
    }

}
