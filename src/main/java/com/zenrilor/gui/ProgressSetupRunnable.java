/*
 * Switches MainActivity to another note store. It shows the progress indicator and closes the
 * slide-out panel if one exists. It then empties the note grid and category tree before showing
 * the given store.
 */
package com.zenrilor.gui;

import com.agimind.widget.SlideHolder;
import com.zenrilor.R;
import com.zenrilor.note.core.NoteStore;

final class ProgressSetupRunnable implements Runnable
{
	private final NoteStore note;
	final MainActivity owner;
	ProgressSetupRunnable(MainActivity owner, final NoteStore note) {
        this.owner = owner;
		this.note = note;
	}
	@Override
	public final void run()
	{
		this.owner.setSupportProgressBarIndeterminateVisibility(true);
		final SlideHolder slideh = (SlideHolder) this.owner.findViewById(R.id.slideHolder);
		if (slideh != null)
			slideh.close();
		// Both views are cleared before showStore so that nothing from the previous store remains.
		this.owner.noteGridController.reset();
		this.owner.categoryTree.clearTree();
		this.owner.showStore(this.note);
	}

}
