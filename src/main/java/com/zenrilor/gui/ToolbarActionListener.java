package com.zenrilor.gui;

import android.view.View;
import android.widget.Toast;

import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;

import popup.menu.action.ActionItemClickListener;

final class ToolbarActionListener implements ActionItemClickListener {
    final NoteGridController owner;
    ToolbarActionListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final void onActionItemClick(int position, int whichone)
    {
        this.owner.contextMenuHelper.select(position);
        if (whichone == 6) {
            Object organic = this.owner.contextMenuHelper.getSelectedTag();
            Note editingNote = (organic != null && organic instanceof Note) ? ((Note)organic) : null;
            this.owner.openNote(editingNote);
        }
        else if (whichone == 3) {
            Object organic = this.owner.contextMenuHelper.getSelectedTag();
            // favoriate current note
            if (organic != null && organic instanceof Note) {
                Note favNote = (Note)organic;
                NoteGridController.moveToFavorite(favNote);
                Toast.makeText(this.owner.activity.getApplicationContext(), R.string.btn_note_to_favorite, 
                		Toast.LENGTH_SHORT).show();
            }
        } else if (whichone == 4) {
            this.owner.showStylePopup();
        } else if (whichone == 5) {
            this.owner.showBackgroundPopup();
		} else if (whichone == 2) {
            View oldv = this.owner.contextMenuHelper.getSelectedView();
			if (oldv == null || !(oldv instanceof YHtmlEditorEx)) return;
            ((YHtmlEditorEx)oldv).loadUrl("javascript:document.execCommand('insertOrderedList', false, null);");
        } else if (whichone == 1) {
            View oldv = this.owner.contextMenuHelper.getSelectedView();
			if (oldv == null || !(oldv instanceof YHtmlEditorEx)) return;
            ((YHtmlEditorEx)oldv).loadUrl("javascript:document.execCommand('insertUnorderedList', false, null);");
        }
    }
}
