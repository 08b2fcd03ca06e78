/*
 * Handles the refresh button of a cloud storage row. When the clicked view's tag holds a
 * CloudProvider, it posts a RefreshTokenRunnable to the adapter activity's UI thread together with
 * a new CloudStorageCallback that handles the refresh result.
 */
package com.zenrilor.gui.widget;

import android.view.View;

import com.zenrilor.note.core.CloudProvider;

final class RefreshClickListener implements View.OnClickListener
{
    final CloudStorageAdapter adapter;

    RefreshClickListener(CloudStorageAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view)
    {
        Object object = view.getTag();
        
        CloudStorageCallback callback = new CloudStorageCallback(this);

        // Views whose tag is null or not a CloudProvider are ignored.
        if ((object != null) && (object instanceof CloudProvider))
        {
            CloudProvider storage = (CloudProvider)object;
            if (storage != null)
            {
                adapter.activity.runOnUiThread(new RefreshTokenRunnable(this, storage, callback));

            }
        }

    }
}
