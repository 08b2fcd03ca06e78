/*
 * Adds up the sync state of every store NoteManager holds and returns the sum as the int "result".
 * Stores that have no storages are skipped.
 */
package com.zenrilor.note.core.net;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

import java.util.List;

public final class CountNotes implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        // Starts at zero, so an empty store list yields 0.
        int count = 0;
        
        List<NoteStore> stores = NoteManager.getInstance().getStores();
        for (NoteStore s : stores) {
        	// a store without storages answers -1, which is no change count
        	if (s.getSyncManager().getStorages().size() > 0)
        		count += s.getSyncState();
        }
        
        final Bundle resultData = new Bundle();
        resultData.putInt("result", count);
        return resultData;
    }

}
