/*
 * Closes the open editor cell when the note grid itself is clicked. The editor saves its note and
 * is replaced at the same index by a thumbnail image tagged with the same note, and the
 * controller's selection index is cleared.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.ImageView;

import com.animoto.android.views.DraggableGridView;
import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;

final class GridClickListener implements View.OnClickListener {
	final NoteGridController controller;

	GridClickListener(final NoteGridController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View view) {
		// Only a click on the grid itself acts, and only while selectedIndex lies inside the child
		// range. handleAction passes the grid in directly to reuse this path for saving.
		if (view instanceof DraggableGridView && controller.selectedIndex >= 0 && controller.selectedIndex < controller.noteGrid.getChildCount()) // update old Editor image if needed
		{
			View selected = controller.noteGrid
					.getChildAt(controller.selectedIndex);
			Object selectedNoteTag = selected.getTag();
			Note selectedNote = null;

			if (selectedNoteTag != null && selectedNoteTag instanceof Note) {
				selectedNote = (Note) selectedNoteTag;
				controller.selectedNote = selectedNote;
			}

			if (selected instanceof YHtmlEditorEx) {
				((YHtmlEditorEx) selected).saveNote();

				controller.noteGrid.removeViewAt(controller.selectedIndex);

				ImageView image = new ImageView(controller.activity);

				image.setImageBitmap(NoteGridController
						.createThumbnail(selectedNote));
				image.setTag(selectedNoteTag);

				controller.noteGrid.addView(image, controller.selectedIndex);
			}

			controller.selectedIndex = -1; // reset
		}
	}
}
