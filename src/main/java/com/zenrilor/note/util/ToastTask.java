package com.zenrilor.note.util;

import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.gui.MainActivity;

final class ToastTask implements Runnable {
    // string resource id of the message
    private final int messageResId = R.string.msg_no_available_cs;

    ToastTask() {}

    @Override
	public final void run() {
        // This must run on the UI thread; showToast posts it there.
        Toast.makeText(MainActivity.getInstance(), this.messageResId, Toast.LENGTH_SHORT).show();
    }
}
