/*
 * Maps the integer request types sent by YNoteRequestManager to fresh Operation objects for
 * DataDroid's RequestService. It runs at most five operations at a time and turns custom request
 * exceptions into a status bundle.
 */
package com.zenrilor.note.core.net;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.foxykeep.datadroid.service.RequestService.Operation;

public final class YNoteRequestService extends RequestService {

    @Override
    public final Operation getOperationForType(int requestType) {
        Operation operation = null;

        switch (requestType) {
        
            case 3:
                operation = new LoadProfile();
                break;
            case 4:
            	operation = new PutProfile();
            	break;
            case 2:
                operation = new Login();
                break;
            case 13:
                operation = new CheckVersion();
                break;
            case 1:
                operation = new Register();
                break;
            case 6:
                operation = new CountNotes();
                break;
            case 7:
                operation = new SaveNotes();
                break;
            case 12:
            	operation = new SendFeedback();
            	break;
            case 8:
            	operation = new FlushNotes();
            	break;
            case 9:
            	operation = new SyncNotes();
            	break;
            case 5:
            	operation = new FlushAllStores();
            	break;
            case 0:
                operation = new CheckNameAndEmail();
                break;
            case 10:
            	operation = new OpenStore();
            	break;
            case 11:
                operation = new CloseStore();
                break;
            case 60:
            	operation = new CreateStoreFolders();
            	break;
            case 61:
            	operation = new CheckCloudStore();
            	break;
            case 101:
            	operation = new AddLocalStore();
            	break;
            default:
                break;
        }

        return operation;
    }

    @Override
    protected final int getMaximumNumberOfThreads() {
        // Up to five requests can run at once, so operations that walk NoteManager's stores may
        // run side by side.
        return 5;
    }

    @Override
    protected final Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        Bundle resultData;

        // A CustomRequestException is always an Exception, so this branch runs for every custom
        // exception and replies with a fixed "status" text.
        if (exception instanceof Exception) {
            resultData = new Bundle();
            resultData.putString("status", "MyCustomRequestException thrown.");
        } else {
            resultData = super.onCustomRequestException(request, exception);
        }

        return resultData;
    }
}
