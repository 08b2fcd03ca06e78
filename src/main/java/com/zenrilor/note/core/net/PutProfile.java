/*
 * Uploads the profile JSON to the server's put.php, zipped in memory as a single profile.json
 * entry, with user and password carried in the query string. The reply's "result" is the HTTP
 * status code as text. It is absent when the response has no "Status Code" header.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;

import java.io.ByteArrayOutputStream;

import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public final class PutProfile implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        final String username = request.getString("username");
        final String passwd = request.getString("passwd");
        final String json = request.getString("json");
        ConnectionResult response = null;

        // Both values pass through Uri.encode, so characters such as & or = cannot split the
        // query.
        String url = YNoteRequestManager.serverUrl + "/ynote/put.php?user=" + Uri.encode(username) + "&passwd=" + Uri.encode(passwd);
        NetworkConnection rh = new NetworkConnection(context, url);

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The entry name is the same one LoadProfile unpacks from downloaded archives.
        ZipUtil.pack(new ZipEntrySource[] {new ByteSource("profile.json", json.getBytes())}, zipped);
        byte[] fileData = zipped.toByteArray();
        rh.setUploadMode();
        rh.setBody(fileData);
        response = rh.execute();

        final Bundle resultData = new Bundle();
        if (response.headerMap.containsKey("Status Code")) {
        	resultData.putString("result", ""+response.headerMap.get("Status Code").get(0));
        }
        return resultData;
    }

}
