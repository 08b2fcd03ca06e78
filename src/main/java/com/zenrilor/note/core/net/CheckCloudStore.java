/*
 * Looks up a cloud provider by the request's "csName" and reports in the boolean "result" whether
 * checkAvailable answered true.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;

public final class CheckCloudStore implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        String csName = request.getString("csName");
        // Stays false when no provider is registered under that name, so a missing provider and an
        // unavailable one give the same answer.
        boolean ret = false;
        CloudProvider cp = CloudStorageManager.getInstance().getCloudStorage(csName);
        if (cp != null) {
        	ret = cp.checkAvailable();
        }

        final Bundle resultData = new Bundle();
        resultData.putBoolean("result", ret);
        return resultData;
    }

}
