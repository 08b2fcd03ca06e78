/*
 * Looks up a store by name through NoteManager.openStore and asks its sync manager to close, with
 * CloseStoreCallback refreshing the list afterwards. "result" is 0 once the close has been
 * requested, and -1 when either the store or its sync manager is missing.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

public final class CloseStore implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        final Bundle resultData = new Bundle();

        final String storeName = "" + request.getString("storeName");
        
        NoteStore s = NoteManager.getInstance().openStore(storeName);
        if (s == null) {
        	resultData.putInt("result", -1);
        } else {
	        if (s.getSyncManager() == null) {
	        	resultData.putInt("result", -1);
	        } else {
		        s.getSyncManager().close(new CloseStoreCallback(this));
		        resultData.putInt("result", 0);
	        }
        }

        return resultData;
    }

}
