package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.c.a_2;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.c.c;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.d;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.zeroturnaround.zip.ZipUtil;

public final class LoadProfile implements d {

    @Override
    public Bundle a(Context context, Request request) {
        final String username = request.a("username");
        final String passwd = request.a("passwd");
        String etag = request.a("etag");
        b response = null;
        String profile = "";

        final a_2 rh = new a_2(context, YNoteRequestManager.serverUrl + "/ynote/get.php");
        rh.a(c.POST);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user", username);
        map.put("passwd", passwd);
        
        // if we have etag, send it to server
        if (etag != null && !etag.isEmpty()) {
	        HashMap<String, String> emap = new HashMap<String, String>();
	        emap.put("ETag", etag);
	        rh.b(emap);
	        map.put("etag", etag);
        }
        
        rh.a(map);
 
        response = rh.b();
        
        int sn = 0;
        if(response.a.containsKey("Status Code") ) {
        	sn = Integer.parseInt("" + response.a.get("Status Code").get(0));
        }
        if (sn >= 400) {
            Log.e("LoadProfile error", ""+response.a.get("Status Code").get(0));
        } else if (sn == 200) {
            Log.d("LoadProfile OK", "" + sn);
        } else {
            Log.w("LoadProfile error2", "" + sn);
        }
        
        // now get etag from the response
        if(response.a.containsKey("ETag") ) {
            etag = response.a.get("ETag").get(0);
        }

        if ((response.b != null) && (response.b.length > 20)) {
            byte[] jesonData = null;
            jesonData = ZipUtil.unpackEntry(new ByteArrayInputStream(response.b), "profile.json");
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
