/*
 * Applies the colour tapped in the style popup to the selected note's preview as a
 * background-color style. It repaints and saves the note when its view is known and closes the
 * popup in every case.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.AdapterView;

import com.zenrilor.gui.widget.ColorIconAdapter;
import com.zenrilor.note.core.Note;
import com.zenrilor.note.util.Utils;

final class PreviewStyleItemClickListener implements AdapterView.OnItemClickListener {
    final NoteGridController owner;
    PreviewStyleItemClickListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView aview, View view, int pos, long id)
    {
        if (this.owner.selectedNote != null)
        {
        	Note note = this.owner.selectedNote;
        	String emo = ColorIconAdapter.getEmoticonName(pos);
            // The name that ColorIconAdapter gives for this position is used directly as the CSS
            // colour value. The key is the same one the background-image picker writes.
            note.putProperty("ynote_preview_style", "background-color:"+emo);
            if (this.owner.selectedView != null)
            {
                Utils.applyPreviewBackground(this.owner.selectedView, this.owner.selectedNote);
                this.owner.selectedNote.save(false);
                this.owner.selectedView.refreshDrawableState();
            }
        }
        this.owner.styleMenuPopup.dismiss();
    }
}
