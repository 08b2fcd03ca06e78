/*
 * Singleton front end to the DataDroid request manager: each public method packs its arguments
 * into a Request with an integer type and queues it. The type numbers must match the cases in
 * YNoteRequestService, which turns each one into an Operation such as Login or LoadProfile.
 * enqueueRequest records every request and its listener until an outcome arrives. It then forwards
 * that outcome to the caller's listener when one was given.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class YNoteRequestManager extends RequestManager {

    public static String token = "";

    /** Address of the account server; every operation reads it (system property zenrilor.server). */
    public static String serverUrl = System.getProperty("zenrilor.server", "https://api.example");

    /**
     * Requests sent but not yet answered. Entries are added in enqueueRequest and removed in
     * finished, and both methods synchronize on this instance.
     */
    protected List pendingRequests = new ArrayList();

    /**
     * Maps each pending request to the listener its caller supplied, which may be null. It is
     * cleared together with pendingRequests.
     */
    private final HashMap callbacks = new HashMap();

    private YNoteRequestManager(Context context) {
        super(context, YNoteRequestService.class);
    }

    private static YNoteRequestManager instance = null;

    /**
     * Synchronized, so concurrent first calls build only one instance. The context from the first
     * call is the one kept, and later contexts are ignored.
     */
    public static synchronized YNoteRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new YNoteRequestManager(context);
        }

        return instance;
    }

    /**
     * The wrapper listener calls finished before the caller's listener, so the request is already
     * out of the pending list when the caller reacts. A null callback still gets this bookkeeping.
     */
    private synchronized void enqueueRequest(final Request request, final RequestListener callback) {
    	pendingRequests.add(request);
    	callbacks.put(request, callback);
        // The request and its callback are dropped when the outcome arrives.
        execute(request, new RequestListener() {
            public void onRequestFinished(Request r, Bundle data) {
                finished(request);
                if (callback != null) callback.onRequestFinished(r, data);
            }
            public void onRequestConnectionError() {
                finished(request);
                if (callback != null) callback.onRequestConnectionError();
            }
            public void onRequestDataError() {
                finished(request);
                if (callback != null) callback.onRequestDataError();
            }
            public void onRequestCustomError() {
                finished(request);
                if (callback != null) callback.onRequestCustomError();
            }
        });
    }

    private synchronized void finished(Request request) {
        pendingRequests.remove(request);
        callbacks.remove(request);
    }

    public void checkRegistration(String username, String email, RequestListener callback) {
        // Type 0 runs CheckNameAndEmail, whose answer arrives as a boolean "result" and an
        // "object" code.
        Request r = new Request(0);
        r.put("username", username);
        r.put("email", email);
        this.enqueueRequest(r, callback);
    }

    public void flushAll(RequestListener callback) {
        // Type 5 runs FlushAllStores and carries no arguments.
        Request r = new Request(5);
        this.enqueueRequest(r, callback);
    }

    public void register(String username, String email, String passwd,
            RequestListener callback) {
        Request r = new Request(1);
        r.put("username", username);
        r.put("email", email);
        r.put("passwd", passwd);
        this.enqueueRequest(r, callback);
    }

    public void login(String username, String passwd, RequestListener callback) {
        Request r = new Request(2);
        r.put("username", username);
        r.put("passwd", passwd);
        this.enqueueRequest(r, callback);
    }

    public void openStore(String storePath, RequestListener callback) {
        Request r = new Request(10);
        r.put("storeName", storePath);
        this.enqueueRequest(r, callback);
    }
    
    public void closeStore(String storePath, RequestListener callback) {
        Request r = new Request(11);
        r.put("storeName", storePath);
        this.enqueueRequest(r, callback);
    }

    public void createStoreFolders(String csName, String localPath) {
        // Type 60 runs CreateStoreFolders. No listener is passed, so only the pending bookkeeping
        // sees the outcome.
        Request r = new Request(60);
        r.put("csName", csName);
        r.put("storePath", localPath);
        this.enqueueRequest(r, null);
    }

    public void loadProfile(String user, String passwd, String etag, RequestListener callback) {
        // Type 3 runs LoadProfile. A null or empty etag means no ETag is sent.
        Request r = new Request(3);
        r.put("username", user);
        r.put("passwd", passwd);
        r.put("etag", etag);
        this.enqueueRequest(r, callback);
    }

    public void putProfile(String jsonData, String user, String passwd, RequestListener callback) {
        Request r = new Request(4);
        r.put("json", jsonData);
        r.put("username", user);
        r.put("passwd", passwd);
        this.enqueueRequest(r, callback);
    }
    
    public void countNotes(RequestListener callback) {
        Request r = new Request(6);
        this.enqueueRequest(r, callback);
    }

    public void sendFeedback(String email, String content, RequestListener callback) {
        Request r = new Request(12);
        r.put("email", email);
        r.put("content", content);
        this.enqueueRequest(r, callback);
    }

    public void checkVersion(RequestListener callback) {
        // Type 13 runs CheckVersion.
        Request r = new Request(13);
        this.enqueueRequest(r, callback);
    }

    public void checkCloudStore(String csName, RequestListener callback) {
        Request r = new Request(61);
        r.put("csName", csName);
        this.enqueueRequest(r, callback);
    }
    
    public void addLocalStore(String storeName, String localPath, RequestListener callback) {
        // Type 101 runs AddLocalStore, whose reply is always "OK".
        Request r = new Request(101);
        r.put("storeName", storeName);
        r.put("localPath", localPath);
        this.enqueueRequest(r, callback);
    }

}
