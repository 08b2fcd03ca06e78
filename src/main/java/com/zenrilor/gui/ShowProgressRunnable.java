/*
 * Shows MainActivity's indeterminate progress indicator and is the counterpart of
 * HideProgressRunnable.
 */
package com.zenrilor.gui;

final class ShowProgressRunnable implements Runnable
{
	final MainActivity owner;
	ShowProgressRunnable(MainActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void run()
	{
		this.owner.setSupportProgressBarIndeterminateVisibility(true);
	}
}
