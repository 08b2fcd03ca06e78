/*
 * Receives the id object of a tapped tree row unchanged from the adapter.
 */
package pl.polidea.treeview.demo;

/**
 * Told which tree node (a NoteCategory) was tapped.
 */
public abstract class TreeItemClickListener {
	public abstract void onItemClick(Object source);
}
