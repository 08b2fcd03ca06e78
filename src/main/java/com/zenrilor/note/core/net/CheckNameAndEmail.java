package com.zenrilor.note.core.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.c.a_2;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.d;

public final class CheckNameAndEmail implements d {

    @Override
    public Bundle a(Context context, Request request) {
        String ret = "";

        final String username = "" + request.a("username");
        final String email = "" + request.a("email");

        if (!username.isEmpty()) {
            String url = YNoteRequestManager.serverUrl + "/ynote/checkname.php?username=" + Uri.encode(username);
            b response = null;
            a_2 rh = new a_2(context, url);
            try {
                response = rh.b();
                if (response.b == null) {
                    ret = "name_taken";
                } else {
                    String name = "" + new String(response.b);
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
                b response = null;
                a_2 rh = new a_2(context, url);
                try {
                    response = rh.b();
                    if (response.b == null) {
                        ret = "email_taken";
                    } else {
                        String email2 = "" + new String(response.b);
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
