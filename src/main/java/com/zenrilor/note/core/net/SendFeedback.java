/*
 * Posts an email address and a message as a URL-encoded form to the server's feedback.php using
 * Apache HttpClient, and returns the HTTP status code as the int "status". Any exception while
 * building or sending the form is printed and leaves "status" out of the bundle.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class SendFeedback implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        final String email = request.getString("email");
        final String msg = request.getString("content");
        final Bundle resultData = new Bundle();

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(YNoteRequestManager.serverUrl + "/user/feedback.php");
        try {
            // The capacity of 2 matches the two form fields added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("msg", msg));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httpPost);
            Log.w("getStatusCode", "" + response.getStatusLine().getStatusCode());

            resultData.putInt("status", response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both a successful post and a caught exception, so the client's connections
        // are released either way.
        httpclient.getConnectionManager().shutdown();

        return resultData;
    }

}
