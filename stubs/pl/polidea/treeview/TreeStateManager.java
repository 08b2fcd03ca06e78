// Stand-in for the tree-view-list library's TreeStateManager: the tree's structure and which
// nodes are shown.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {
	/** Depth of the node, 0 for a top node; throws if the node is not in the tree. */
	int getLevel(T id);

	/** Adds newChild under parent (null = top level) before beforeChild, or last if it is null or absent. */
	void addBeforeChild(T parent, T newChild, T beforeChild);

	/** Adds newChild under parent (null = top level) after afterChild, or last if it is null or absent. */
	void addAfterChild(T parent, T newChild, T afterChild);

	/** Removes the node and its whole subtree. */
	void removeNodeRecursively(T id);

	void expandDirectChildren(T id);

	void collapseChildren(T id);

	List<T> getChildren(T id);

	T getParent(T id);

	TreeNodeInfo<T> getNodeInfo(T id);

	/** The shown nodes, in tree order. */
	List<T> getVisibleList();

	void clear();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
