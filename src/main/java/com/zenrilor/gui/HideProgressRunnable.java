/*
 * Hides MainActivity's indeterminate progress indicator; as a Runnable it can be posted for later
 * execution.
 */
package com.zenrilor.gui;

final class HideProgressRunnable implements Runnable
{
	final MainActivity owner;
	HideProgressRunnable(MainActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void run()
	{
		this.owner.setSupportProgressBarIndeterminateVisibility(false);
	}
}
