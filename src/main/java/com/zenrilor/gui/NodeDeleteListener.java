/*
 * Confirm action of a delete dialog for one category. It removes the node and its subtree from the
 * tree state, deletes the category from its own store and redraws the tree.
 */
package com.zenrilor.gui;

import android.content.DialogInterface;

import com.zenrilor.note.core.NoteCategory;

final class NodeDeleteListener implements DialogInterface.OnClickListener {
	private final NoteCategory node;
	final CategoryTreeController owner;
	NodeDeleteListener(CategoryTreeController owner, NoteCategory node) {
        this.owner = owner;
        this.node = node;
    }
    @Override
	public void onClick(DialogInterface dialog, int which) {
		// The tree state is updated before the store deletion, and the redraw comes last so it
		// sees both changes.
		this.owner.treeStateManager.removeNodeRecursively(node);
		this.node.getStore().deleteCategory(this.node);
		this.owner.treeView.invalidateViews();
	}

}
