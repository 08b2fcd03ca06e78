/*
 * Calls prepareDirs on each store NoteManager holds and replies with a fixed "OK" in "result". It
 * does the same work as FlushNotes and SyncNotes, without the storage reload that FlushAllStores
 * adds.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

import java.util.List;

public final class SaveNotes implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
    	List<NoteStore> stores = NoteManager.getInstance().getStores();

    	for (NoteStore s : stores) {
    		s.prepareDirs();
    	}
    	
    	final String result = "OK";
        final Bundle resultData = new Bundle();
        resultData.putString("result", result);
        return resultData;
    }

}
