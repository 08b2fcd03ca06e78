/*
 * Task that opens the slide panel, but only when the owner's ensureDefaultStore returns true.
 */
package com.zenrilor.gui;

import com.agimind.widget.SlideHolder;
import com.zenrilor.R;

final class OpenDefaultStoreRunnable implements Runnable {
	final MainActivity owner;

	OpenDefaultStoreRunnable(MainActivity owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		if (this.owner.ensureDefaultStore()) {
			// The slide holder is looked up when the task runs, not when it is built.
			final SlideHolder slideh = (SlideHolder) this.owner.findViewById(R.id.slideHolder);
			slideh.open();
		}
	}

}
