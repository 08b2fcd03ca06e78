/*
 * Reads a store name and local path from the request and asks CloudStorageManager to open that
 * note directory. It passes an AddLocalStoreCallback that refreshes the UI, and the reply is "OK"
 * at once.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.zenrilor.note.core.CloudStorageManager;

public final class AddLocalStore implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        String storeName = request.getString("storeName");
        String localPath = request.getString("localPath");

        CloudStorageManager.getInstance().openNoteDirectory(storeName, localPath, new AddLocalStoreCallback(this));

        // The reply is always "OK", whatever openNoteDirectory does with the directory.
        final String result = "OK";
        final Bundle resultData = new Bundle();
        resultData.putString("result", result);
        return resultData;
    }

}
