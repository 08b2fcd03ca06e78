/*
 * Checks that the named cloud provider is available and, if so, requests the folder tree for a
 * store on it. The tree is the root, the store path, and the path's notes, revisions, snapshots
 * and attachments subfolders. "result" is "OK" only when the provider exists and reported itself
 * available.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;

public final class CreateStoreFolders implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        String csName = request.getString("csName");
        String storePath = request.getString("storePath");
        boolean ret = false;
        
        CloudProvider cp = CloudStorageManager.getInstance().getCloudStorage(csName);
        if (cp != null) {
        	ret = cp.checkAvailable();
        	if (ret) {
        		// Folders are requested parent first, starting at the root, so each folder's
        		// parent has already been asked for before the folder itself.
        		cp.requestCreateFolder("", null);
        		cp.requestCreateFolder(storePath, null);
        		cp.requestCreateFolder(storePath + "/notes", null);
        		cp.requestCreateFolder(storePath + "/revisions", null);
        		cp.requestCreateFolder(storePath + "/snapshots", null);
        		cp.requestCreateFolder(storePath + "/attachments", null);
        	}
        }

        final Bundle resultData = new Bundle();
        if (ret) {
        	resultData.putString("result", "OK");
        }

        return resultData;
    }

}
