/*
 * Click handler for a row's check button. It reads the CloudProvider the adapter put in the
 * button's tag and asks the request manager to check that store, so one listener class serves any
 * row without holding the item.
 */
package com.zenrilor.gui.widget;

import android.util.Log;
import android.view.View;

import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.net.YNoteRequestManager;

final class CheckStorageClickListener implements View.OnClickListener
{
    /**
     * Supplies the activity, used as the request manager's context, and the adapter's shared
     * callback.
     */
    final CloudStorageAdapter adapter;

    CheckStorageClickListener(CloudStorageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        // The tag is the row's CloudProvider, set on each bind by CloudStorageAdapter. Any other tag
        // makes the click do nothing.
        Object object = v.getTag();
        if ((object != null) && (object instanceof CloudProvider))
        {
            CloudProvider storage = (CloudProvider)object;
            if (storage != null)
            {
                Log.d("storage", storage.getDisplayName());
                // The store is checked by display name, and the outcome goes to the adapter's
                // shared toast callback.
                YNoteRequestManager.getInstance(adapter.activity).checkCloudStore(
                        storage.getDisplayName(),
                        adapter.requestCallback);
            }
        }

    }
}
