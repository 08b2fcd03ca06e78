/*
 * When executed, runs MainActivity.ensureLoggedIn, so the login check can be scheduled as a
 * Runnable.
 */
package com.zenrilor.gui;

final class MainRefreshRunnable implements Runnable
{
	final MainActivity owner;
	MainRefreshRunnable(MainActivity owner) {
        this.owner = owner;
    }
	@Override
	public final void run()
	{
		this.owner.ensureLoggedIn();
	}

}
