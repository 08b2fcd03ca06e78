/*
 * Handles a tap on a tree row. A NoteCategory item becomes the controller's selectedNode, and each
 * registered NodeListener is told in list order; other items are ignored.
 */
package com.zenrilor.gui;

import java.util.Iterator;

import pl.polidea.treeview.demo.TreeItemClickListener;

import com.zenrilor.note.core.NoteCategory;

final class TreeNodeClickListener extends TreeItemClickListener {
    final CategoryTreeController owner;

    TreeNodeClickListener(CategoryTreeController owner) {
        this.owner = owner;
    }

    @Override
	public void onItemClick(Object source) {
		if (source instanceof NoteCategory) {
			NoteCategory notecategory = (NoteCategory) source;
			// It is set before notifying, so listeners and the icon and rename actions all see the
			// new selection.
			this.owner.selectedNode = notecategory;
			Iterator iter = this.owner.nodeListeners.iterator();
			while (iter.hasNext()) {
				NodeListener pd = (NodeListener) iter.next();
				pd.onNodeSelected(notecategory);
			}
		}
	}
}
