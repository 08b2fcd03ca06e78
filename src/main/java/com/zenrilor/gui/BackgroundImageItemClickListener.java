/*
 * Handles a tap in the background-image picker. It stores the chosen image as the selected note's
 * preview style, then repaints and saves the note when the note has a grid view. The picker always
 * closes.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.AdapterView;

import com.zenrilor.note.util.Utils;

final class BackgroundImageItemClickListener implements AdapterView.OnItemClickListener {
    final NoteGridController owner;
    BackgroundImageItemClickListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView aview, View view, int pos, long id)
    {
        if (this.owner.selectedNote != null)
        {
            // The colour picker in PreviewStyleItemClickListener writes this same property key.
            this.owner.selectedNote.putProperty("ynote_preview_style", "background-image:url(zenrilor_backgroundpath/"+this.owner.backgroundAdapter.getPath(pos)+");");
            if (this.owner.selectedView != null)
            {
                Utils.applyPreviewBackground(this.owner.selectedView, this.owner.selectedNote);
                // The save runs only when a view is known, so with no selectedView the new style
                // is set on the note but not saved here.
                this.owner.selectedNote.save(false);
                this.owner.selectedView.refreshDrawableState();
            }
        }
        this.owner.backgroundPopup.dismiss();
    }

}
