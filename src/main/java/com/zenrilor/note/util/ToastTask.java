package com.zenrilor.note.util;

import android.widget.Toast;

import com.zenrilor.gui.MainActivity;

final class ToastTask implements Runnable {
    // string resource id of the message
    private final int messageResId = 2131099831;

    ToastTask() {}

    @Override
	public final void run() {
        // 0 is Toast.LENGTH_SHORT. This must run on the UI thread; showToast posts it there.
        Toast.makeText(MainActivity.getInstance(), this.messageResId, 0).show();
    }
}
