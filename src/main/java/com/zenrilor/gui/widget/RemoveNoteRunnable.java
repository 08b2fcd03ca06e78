package com.zenrilor.gui.widget;

import com.zenrilor.note.core.CloudProvider;
import com.zenrilor.note.core.CloudStorageManager;

final class RemoveNoteRunnable implements Runnable
{
    final RemoveClickListener parent;

    private final CloudProvider note;

    RemoveNoteRunnable(RemoveClickListener parent, CloudProvider note)
    {
        this.parent = parent;
        this.note = note;
    }

    @Override
    public final void run()
    {
        // The storage is dropped from the manager first, then from the adapter's list, and then
        // the view refreshes.
        CloudStorageManager.getInstance().removeStorage(note);

        // Remove the item from the list
        parent.adapter.notes.remove(note);
        // Invalidated rather than changed, so every row is rebuilt.
        parent.adapter.notifyDataSetInvalidated();
    }
}
