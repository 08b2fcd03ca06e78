/*
 * Runnable that shows a short toast with the install_zenrilor_rss string in the owner's context.
 * Toast needs a thread with a Looper, such as the main thread.
 */
package com.zenrilor.note.core;

import android.widget.Toast;

import com.zenrilor.R;

final class ToastRunnable implements Runnable
{

	final CloudStorageManager owner;
	
	ToastRunnable(CloudStorageManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		Toast.makeText(owner.context, R.string.install_zenrilor_rss, Toast.LENGTH_SHORT).show();
	}

}
