/*
 * Turns a drag-and-drop rearrangement in the note grid into a store reorder. The notes tagged on
 * the cells at the start and end positions go to NoteStore.moveNote. Dropping a cell onto its own
 * position only shows a toast.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.core.NoteStore;

final class GridReorderListener implements com.animoto.android.views.OnRearrangeListener {
	final NoteGridController controller;
	
	GridReorderListener(final NoteGridController controller){
		this.controller = controller;
	}
	@Override
	public void onRearrange(int start, int end) 
	{
		if (start == end)
		{
			Toast.makeText(controller.activity, R.string.cannot_same_position, Toast.LENGTH_SHORT).show();
		}
		else
		{
			View source = controller.noteGrid.getChildAt(start);
			Object tagNote = source.getTag();
			
			if (tagNote != null && tagNote instanceof Note)
			{
				Note note = (Note)tagNote;
				NoteStore store = note.getStore();
				
				// The flag is true when the note moves toward the front, with end below start (for
				// example 5 to 2). It is false for a move toward the back, such as 2 to 5.
				if (end < start)
				{
					View target = controller.noteGrid.getChildAt(end);
					Object tagTarget = target.getTag();
					if (tagTarget != null)
					{
						Note targetNote = (Note)tagTarget;
						store.moveNote(note, targetNote, true);
					}
				}
				else if (end != start)
				{
					View target = controller.noteGrid.getChildAt(end);
					Object tagTarget = target.getTag();
					if (tagTarget != null)
					{
						Note targetNote = (Note)tagTarget;
						store.moveNote(note, targetNote, false);
					}
				}
			}
		}
	}
}
