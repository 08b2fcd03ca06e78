/*
 * Applies the icon tapped in the custom-icon popup to the selected category, saves it and redraws
 * the tree so the icon shows. The popup closes even when no category is selected.
 */
package com.zenrilor.gui;

import android.view.View;
import android.widget.AdapterView;

import com.zenrilor.note.core.NoteCategory;

final class CustomIconItemClickListener implements
		AdapterView.OnItemClickListener {
    final CategoryTreeController owner;

    CustomIconItemClickListener(CategoryTreeController owner) {
        this.owner = owner;
    }

    @Override
	public final void onItemClick(AdapterView aview, View view, int pos,
			long id) {
		if (this.owner.selectedNode != null) {
			NoteCategory category = this.owner.selectedNode;
			String icname = this.owner.iconAdapter.getPath(pos);
			// Stored as a path under CustomIcons/, e.g. an adapter path of "star.png" gives
			// "CustomIcons/star.png".
			category.setIconPath("CustomIcons/" + icname);
			category.save();
			this.owner.treeView.invalidateViews();
		}
		this.owner.iconPopup.dismiss();
	}

}
