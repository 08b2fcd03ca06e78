/*
 * Makes a grid cell the target of the note menus. Any editor open at selectedIndex saves its note
 * and is swapped back to a thumbnail. selectedIndex is then cleared, and the tapped cell and its
 * Note become selectedView and selectedNote.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;

final class ImageSwapItemClickListener implements AdapterView.OnItemClickListener {
    final NoteGridController owner;
    ImageSwapItemClickListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view,
            int position, long id)
    {
        if (this.owner.selectedIndex >= 0 && this.owner.selectedIndex < this.owner.noteGrid.getChildCount())
        {
            View oldv = this.owner.noteGrid.getChildAt(this.owner.selectedIndex);
            Object oldTag = oldv.getTag();
            Note oldNote = (oldTag != null && oldTag instanceof Note) ? ((Note)oldTag) : null;
            // Only an editor cell is swapped, and a thumbnail there is left as it is. Removing and
            // adding at the same index keeps the positions of the other cells.
            if (oldv instanceof YHtmlEditorEx)
            {
                ((YHtmlEditorEx)oldv).saveNote();
                this.owner.noteGrid.removeViewAt(this.owner.selectedIndex);
                ImageView imgview = new ImageView(this.owner.activity);
                imgview.setImageBitmap(NoteGridController.createThumbnail(oldNote));
                imgview.setTag(oldTag);
                this.owner.noteGrid.addView(imgview, this.owner.selectedIndex);
            }
        }
        // -1 marks that no editor is open, so the next EditorSwapItemClickListener tap takes its
        // open-only path.
        this.owner.selectedIndex = -1;
        // The long-pressed note is the one the menus that follow act on.
        this.owner.selectedView = this.owner.noteGrid.getChildAt(position);
        // A tag that is not a Note moves selectedView but leaves selectedNote at its previous
        // value.
        if (this.owner.selectedView.getTag() instanceof Note)
            this.owner.selectedNote = (Note) this.owner.selectedView.getTag();
    }
}
