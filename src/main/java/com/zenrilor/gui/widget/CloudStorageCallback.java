/*
 * Receives the result of the OAuth token refresh that RefreshClickListener starts through
 * RefreshTokenRunnable. When the result bundle holds a CloudProvider under "CloudStorage", the
 * callback logs the provider and user id and binds that provider in the storage manager. Otherwise
 * it saves the profile through a manager attached to the adapter's activity. A null bundle is
 * ignored, and so are the three error callbacks, which are empty.
 */
package com.zenrilor.gui.widget;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;

final class CloudStorageCallback implements com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener
{
    final RefreshClickListener parent;

    CloudStorageCallback(RefreshClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onRequestCustomError()
    {

    }

    @Override
    public final void onRequestConnectionError()
    {

    }

    @Override
    public final void onRequestFinished(Request request, Bundle resultData)
    {
        if (resultData == null)
        {
            return;

        }

        if (resultData.getParcelable("CloudStorage") != null)
        {
            CloudProvider storage = (CloudProvider)resultData.getParcelable("CloudStorage");
            Log.d("Setting: ", "provider:" + storage.getProvider());
            Log.d("Setting: ", "provider:" + storage.getSetting().provider);
            // Only the user id is printed; the token field is written as a fixed mask.
            Log.d("Setting ", "Token: ***    User name:"
                + storage.getUserUid());
            CloudStorageManager.getInstance().bindStorage(storage);
            
        }

        else
        {
            CloudStorageManager.attachContext(parent.adapter.activity).saveProfile();

        }

    }

    @Override
    public final void onRequestDataError()
    {

    }
}
