/*
 * Runnable that OpenStore passes to the sync manager's open. When run, it refreshes MainActivity's
 * list on the UI thread.
 */
package com.zenrilor.note.core.net;

import com.zenrilor.gui.MainActivity;

/**
 * callback for OpenStore operation.
 */
final class OpenStoreCallback implements Runnable {
    final OpenStore owner;

    OpenStoreCallback(OpenStore ls) {
    	this.owner = ls;
    }

    @SuppressWarnings("unused")
	@Override
    public void run() {
    	MainActivity.getInstance().updateListOnUiThread();
    }
}
