/*
 * Callback for code that must react when a category is chosen in the tree.
 */
package com.zenrilor.gui;

import com.zenrilor.note.core.NoteCategory;

public interface NodeListener {
	void onNodeSelected(NoteCategory nc);
}
