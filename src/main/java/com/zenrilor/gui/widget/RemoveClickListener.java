/*
 * Handles the remove button of a cloud storage row. When the clicked view's tag holds a
 * CloudProvider, it posts a RemoveStorageRunnable for that provider to the adapter activity's UI
 * thread.
 */
package com.zenrilor.gui.widget;

import android.view.View;

import com.zenrilor.note.core.CloudProvider;

// "Remove" button click listener
final class RemoveClickListener implements View.OnClickListener
{
    final CloudStorageAdapter adapter;

    RemoveClickListener(CloudStorageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        Object object = v.getTag();
        // Clicks on views whose tag is null or not a CloudProvider do nothing.
        if ((object != null) && (object instanceof CloudProvider))
        {
            CloudProvider storage = (CloudProvider)object;
            if (storage != null)
            {
                adapter.activity.runOnUiThread(new RemoveStorageRunnable(this, storage));

            }
        }

    }
}
