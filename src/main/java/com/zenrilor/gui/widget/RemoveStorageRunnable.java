/*
 * Removes one storage from CloudStorageManager, which also saves the profile, and then from the
 * adapter's list. List.remove(Object) drops only the first element equal to the provider.
 */
package com.zenrilor.gui.widget;

import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;

final class RemoveStorageRunnable implements Runnable
{
    final RemoveClickListener parent;

    private final CloudProvider storage;

    RemoveStorageRunnable(RemoveClickListener parent, CloudProvider storage)
    {
        this.parent = parent;
        this.storage = storage;
    }

    @Override
    public final void run()
    {
        // The storage is dropped from the manager first, then from the adapter's list, and then
        // the view refreshes.
        CloudStorageManager.getInstance().removeStorage(storage);

        // Remove the item from the list
        parent.adapter.storages.remove(storage);
        // Invalidated rather than changed, so every row is rebuilt.
        parent.adapter.notifyDataSetInvalidated();
    }
}
