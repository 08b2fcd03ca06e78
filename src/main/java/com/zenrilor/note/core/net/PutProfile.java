package com.zenrilor.note.core.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.c.a_2;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.d;

import java.io.ByteArrayOutputStream;

import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public final class PutProfile implements d {

    @Override
    public Bundle a(Context context, Request request) {
        final String username = request.a("username");
        final String passwd = request.a("passwd");
        final String json = request.a("json");
        b response = null;

        String url = YNoteRequestManager.serverUrl + "/ynote/put.php?user=" + Uri.encode(username) + "&passwd=" + Uri.encode(passwd);
        a_2 rh = new a_2(context, url);

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ZipUtil.pack(new ZipEntrySource[] {new ByteSource("profile.json", json.getBytes())}, zipped);
        byte[] fileData = zipped.toByteArray();
        rh.a();
        rh.a(fileData);
        response = rh.b();

        final Bundle resultData = new Bundle();
        if (response.a.containsKey("Status Code")) {
        	resultData.putString("result", ""+response.a.get("Status Code").get(0));
        }
        return resultData;
    }

}
