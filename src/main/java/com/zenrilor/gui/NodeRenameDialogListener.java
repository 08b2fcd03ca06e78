/*
 * Confirm action of a rename dialog. It sets the text typed into the dialog's EditText as the
 * category title, saves the category and redraws the tree so the new title shows.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenrilor.note.core.NoteCategory;

final class NodeRenameDialogListener implements DialogInterface.OnClickListener {
	private final EditText input;
	private final NoteCategory node;
	final CategoryTreeController owner;
	NodeRenameDialogListener(CategoryTreeController owner, EditText input, NoteCategory node) {
        this.owner = owner;
        this.input = input;
        this.node = node;
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, not when the listener is built, so an empty field passes
		// an empty string.
		String str = this.input.getEditableText().toString();
		this.node.setTitle(str);
		this.node.save();
		this.owner.treeView.invalidateViews();
	}
}
