/*
 * Runnable that AddLocalStore hands to openNoteDirectory. When run, it shows the store NoteManager
 * reports as current in MainActivity and then refreshes the list through updateListOnUiThread.
 */
package com.zenrilor.note.core.net;

import com.zenrilor.gui.MainActivity;
import com.zenrilor.note.core.NoteManager;
import com.zenrilor.note.core.NoteStore;

/**
 * callback for AddLocalStore operation.
 */
final class AddLocalStoreCallback implements Runnable {
    final AddLocalStore owner;

    AddLocalStoreCallback(AddLocalStore addLocalStore) {
    	this.owner = addLocalStore;
    }

    @SuppressWarnings("unused")
	@Override
    public void run() {
    	NoteStore ns = NoteManager.getInstance().getCurrentStore();
    	MainActivity.getInstance().showStore(ns);
    	MainActivity.getInstance().updateListOnUiThread();
    }
}
