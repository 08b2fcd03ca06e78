/*
 * Asks the account server whether a username and then an email address are still free, stopping at
 * the first one that is not. Each check is a GET to a PHP endpoint whose body must read "OK",
 * ignoring case. An empty input, a null body, any other body or any exception marks that field
 * taken. The caller gets a boolean "result" and an "object" string of "OK", "name_taken" or
 * "email_taken".
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;

public final class CheckNameAndEmail implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        // Empty means no check has failed yet. The first failure writes its code here, and the
        // email check runs only while this is still empty.
        String ret = "";

        // String concatenation turns a missing extra into the text "null", so only an extra that
        // is present and empty counts as empty here.
        final String username = "" + request.getString("username");
        final String email = "" + request.getString("email");

        if (!username.isEmpty()) {
            // Uri.encode escapes the name, so characters such as & or spaces cannot break the
            // query string.
            String url = YNoteRequestManager.serverUrl + "/ynote/checkname.php?username=" + Uri.encode(username);
            ConnectionResult response = null;
            NetworkConnection rh = new NetworkConnection(context, url);
            try {
                response = rh.execute();
                if (response.body == null) {
                    ret = "name_taken";
                } else {
                    String name = "" + new String(response.body);
                    if (name.compareToIgnoreCase("OK") != 0) {
                        ret = "name_taken";
                    }
                }
            } catch (Exception e) {
                ret = "name_taken";
            }
        } else {
            ret = "name_taken";
        }
        
        if (ret.length() <= 0) {
            if (!email.isEmpty()) {
                String url = YNoteRequestManager.serverUrl + "/ynote/checkmail.php?email=" + Uri.encode(email);
                ConnectionResult response = null;
                NetworkConnection rh = new NetworkConnection(context, url);
                try {
                    response = rh.execute();
                    if (response.body == null) {
                        ret = "email_taken";
                    } else {
                        String email2 = "" + new String(response.body);
                        if (email2.compareToIgnoreCase("OK") != 0) {
                            ret = "email_taken";
                        }
                    }
                } catch (Exception e) {
                	ret = "email_taken";
                }
            } else {
                ret = "email_taken";
            }
        }

        final Bundle resultData = new Bundle();
        if (ret.length() <= 0) {
            ret = "OK";
            resultData.putBoolean("result", true);
        } else {
        	resultData.putBoolean("result", false);
        }
        resultData.putString("object", new String(ret));
        return resultData;
    }

}
