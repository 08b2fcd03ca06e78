/*
 * Downloads the user's profile by POSTing user and password to the server's get.php, also sending
 * a known ETag both as a header and as a form field. The response status is only logged, and any
 * ETag the server returns replaces the one sent. A body longer than 20 bytes is read as a zip
 * archive, and its profile.json entry is decoded as UTF-8 into "result". "etag" is returned
 * alongside so the caller can send it next time.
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

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.zeroturnaround.zip.ZipUtil;

public final class LoadProfile implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        final String username = request.getString("username");
        final String passwd = request.getString("passwd");
        String etag = request.getString("etag");
        ConnectionResult response = null;
        String profile = "";

        final NetworkConnection rh = new NetworkConnection(context, YNoteRequestManager.serverUrl + "/ynote/get.php");
        rh.setMethod(Method.POST);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user", username);
        map.put("passwd", passwd);
        
        // if we have etag, send it to server
        if (etag != null && !etag.isEmpty()) {
	        HashMap<String, String> emap = new HashMap<String, String>();
	        emap.put("ETag", etag);
	        rh.setHeaderList(emap);
	        map.put("etag", etag);
        }
        
        rh.setParameters(map);
 
        // execute is not inside a try block, so a connection exception propagates out of this
        // operation instead of returning a bundle.
        response = rh.execute();
        
        int sn = 0;
        // Without the header the status stays 0, which falls into the warning branch. For example,
        // 304 logs a warning and 404 logs an error.
        if(response.headerMap.containsKey("Status Code") ) {
        	sn = Integer.parseInt("" + response.headerMap.get("Status Code").get(0));
        }
        if (sn >= 400) {
            Log.e("LoadProfile error", ""+response.headerMap.get("Status Code").get(0));
        } else if (sn == 200) {
            Log.d("LoadProfile OK", "" + sn);
        } else {
            Log.w("LoadProfile error2", "" + sn);
        }
        
        // now get etag from the response
        if(response.headerMap.containsKey("ETag") ) {
            // When the response carries no ETag, the caller gets back the tag it sent.
            etag = response.headerMap.get("ETag").get(0);
        }

        // A body of 20 bytes or fewer is not unpacked and leaves "result" empty.
        if ((response.body != null) && (response.body.length > 20)) {
            byte[] jesonData = null;
            jesonData = ZipUtil.unpackEntry(new ByteArrayInputStream(response.body), "profile.json");
            // A missing entry, or one of at most one byte, also leaves "result" as the empty
            // string.
            if ((jesonData != null) && (jesonData.length > 1)) {
                try {
                    profile = new String(jesonData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        final Bundle resultData = new Bundle();
        resultData.putString("result", profile);
        resultData.putString("etag", etag);
        return resultData;
    }

}
