/*
 * Routes the note quick-action toolbar. The tapped position is first selected in
 * contextMenuHelper, then actionId picks one NoteGridController action: open, favourite, restyle,
 * change background, delete or share.
 */
package com.zenrilor.gui;

import android.widget.Toast;

import com.zenrilor.R;
import com.zenrilor.note.core.Note;

import quickaction.popup.menu.ActionItemClickListener;

final class ToolbarActionListener implements ActionItemClickListener {
    final NoteGridController owner;
    ToolbarActionListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(int position, int actionId)
    {
        // Selection comes first so that getSelectedTag returns the tag of the tapped item.
        this.owner.contextMenuHelper.select(position);
        if (actionId == 1) {
            Object tag = this.owner.contextMenuHelper.getSelectedTag();
            Note editingNote = (tag != null && tag instanceof Note) ? ((Note)tag) : null;
            // A tag that is not a Note passes null to openNote.
            this.owner.openNote(editingNote);
        }
        else if (actionId == 4) {
            Object tag = this.owner.contextMenuHelper.getSelectedTag();
            // favoriate current note
            if (tag != null && tag instanceof Note) {
                // Without a Note tag, nothing is moved and no toast appears.
                Note favNote = (Note)tag;
                NoteGridController.moveToFavorite(favNote);
                Toast.makeText(this.owner.activity.getApplicationContext(), R.string.btn_note_to_favorite, 
                		Toast.LENGTH_SHORT).show();
            }
        } else if (actionId == 6) {
            // The style and background pickers apply their choice to owner.selectedNote, not to
            // the tag selected above.
            this.owner.showStylePopup();
        } else if (actionId == 3) {
            this.owner.showBackgroundPopup();
		} else if (actionId == 2) {
            this.owner.handleAction(R.id.menuDelete);
        } else if (actionId == 5) {
            this.owner.handleAction(R.id.menuShare);
        }
    }
}
