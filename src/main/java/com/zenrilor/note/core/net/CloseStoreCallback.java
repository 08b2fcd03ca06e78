/*
 * Runnable that CloseStore passes to the sync manager's close. When run, it refreshes
 * MainActivity's list on the UI thread.
 */
package com.zenrilor.note.core.net;

import com.zenrilor.gui.MainActivity;

/**
 * callback for CloseStore operation.
 */
final class CloseStoreCallback implements Runnable {
    final CloseStore owner;

    CloseStoreCallback(CloseStore ls) {
    	this.owner = ls;
    }

    @SuppressWarnings("unused")
	@Override
    public void run() {
    	MainActivity.getInstance().updateListOnUiThread();
    }
}
