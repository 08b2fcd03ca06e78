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
    public final void onItemClick(int position, int whichone)
    {
        this.owner.contextMenuHelper.select(position);
        if (whichone == 1) {
            Object organic = this.owner.contextMenuHelper.getSelectedTag();
            Note editingNote = (organic != null && organic instanceof Note) ? ((Note)organic) : null;
            this.owner.openNote(editingNote);
        }
        else if (whichone == 4) {
            Object organic = this.owner.contextMenuHelper.getSelectedTag();
            // favoriate current note
            if (organic != null && organic instanceof Note) {
                Note favNote = (Note)organic;
                NoteGridController.moveToFavorite(favNote);
                Toast.makeText(this.owner.activity.getApplicationContext(), R.string.btn_note_to_favorite, 
                		Toast.LENGTH_SHORT).show();
            }
        } else if (whichone == 6) {
            this.owner.showStylePopup();
        } else if (whichone == 3) {
            this.owner.showBackgroundPopup();
		} else if (whichone == 2) {
            this.owner.handleAction(R.id.menuDelete);
        } else if (whichone == 5) {
            this.owner.handleAction(R.id.menuShare);
        }
    }
}
