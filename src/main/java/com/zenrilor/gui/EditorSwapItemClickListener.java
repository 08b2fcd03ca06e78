/*
 * Moves the note grid's in-place editor to the tapped cell. The cell at selectedIndex holds a
 * YHtmlEditorEx, and every grid child carries its Note as the view tag. On a tap elsewhere, the
 * old editor saves its note and is replaced by a thumbnail ImageView, and the tapped cell is
 * replaced by a new editor loaded with its note. selectedNote, selectedView and selectedIndex are
 * then updated so the menus and pickers act on the newly opened note.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenrilor.gui.widget.YHtmlEditorEx;
import com.zenrilor.note.core.Note;

final class EditorSwapItemClickListener implements AdapterView.OnItemClickListener {
    final NoteGridController owner;
    EditorSwapItemClickListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view,
            int position, long id)
    {
        if (position == this.owner.selectedIndex)
            return; // the tapped note is already open in the editor
        // A valid selectedIndex means an editor is open. A value of -1, as
        // ImageSwapItemClickListener sets, or an out-of-range index falls to the else branch,
        // which opens an editor without closing one.
        if (this.owner.selectedIndex >= 0 && this.owner.selectedIndex < this.owner.noteGrid.getChildCount())
        {
            View oldv = this.owner.noteGrid.getChildAt(this.owner.selectedIndex);
            Object oldTag = oldv.getTag();
            Note oldNote = (oldTag != null && oldTag instanceof Note) ? ((Note)oldTag) : null;
            // Saving happens before the view is removed so that edits are written out before the
            // editor is dropped.
            if (oldv instanceof YHtmlEditorEx)
            {
                ((YHtmlEditorEx)oldv).saveNote();
            }
            
            View neweditv = this.owner.noteGrid.getChildAt(position);
            Object newedit = neweditv.getTag();
            // The tapped child is removed and the editor added at the same index, so the indices
            // of the other children, including selectedIndex, stay the same.
            this.owner.noteGrid.removeViewAt(position);
            YHtmlEditorEx neweditview = new YHtmlEditorEx(this.owner.activity);
            if (newedit != null && newedit instanceof Note)
            {
                Note newnote = (Note)newedit;
                neweditview.loadNote(newnote);
                this.owner.selectedNote = newnote;
                this.owner.selectedView = neweditview;
            }
            neweditview.setTag(newedit);
            // The editor keeps the same tag, so later swaps, menus and ToolbarActionListener still
            // find the Note on it.
            this.owner.noteGrid.addView(neweditview, position);
            // Same remove-then-add at selectedIndex. The thumbnail is built from oldNote, which is
            // null when the old tag is not a Note.
            this.owner.noteGrid.removeViewAt(this.owner.selectedIndex);
            ImageView imgview = new ImageView(this.owner.activity);
            imgview.setImageBitmap(NoteGridController.createThumbnail(oldNote));
            imgview.setTag(oldTag);
            this.owner.noteGrid.addView(imgview, this.owner.selectedIndex);
            neweditview.requestFocus();
            neweditview.setOnLongClickListener(this.owner);
            neweditview.setOnTouchListener(this.owner);
        }
        else
        {
            // No editor is open, so only the tapped cell changes. selectedView briefly points at
            // the thumbnail, and the second block replaces it with the new editor.
            View oldv = this.owner.noteGrid.getChildAt(position);
            Object tag = oldv.getTag();
            if (tag != null && tag instanceof Note)
            {
            	Note onote = (Note)tag;
                this.owner.selectedNote = onote;
                this.owner.selectedView = oldv;
            }
            this.owner.noteGrid.removeViewAt(position);
            YHtmlEditorEx editview = new YHtmlEditorEx(this.owner.activity);
            if (tag != null && tag instanceof Note)
            {
            	Note onote = (Note)tag;
                editview.loadNote(onote);
                this.owner.selectedNote = onote;
                this.owner.selectedView = editview;
            }
            editview.setTag(tag);
            this.owner.noteGrid.addView(editview, position);
            editview.requestFocus();
            editview.setOnLongClickListener(this.owner);
            editview.setOnTouchListener(this.owner);
        }
        // Recorded last, so the next tap is compared against this editor and closes it.
        this.owner.selectedIndex = position;
    }
}
