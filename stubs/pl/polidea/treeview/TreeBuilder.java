// Stand-in for the tree-view-list library's TreeBuilder: fills a TreeStateManager either level by
// level (sequentiallyAddNextNode) or by parent-child pairs (addNodeToParent).
package pl.polidea.treeview;

public class TreeBuilder<T> {
	private final TreeStateManager<T> manager;
	private T lastAdded = null;
	private int lastLevel = -1;

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	public synchronized void clear() {
		manager.clear();
		lastAdded = null;
		lastLevel = -1;
	}

	/** Adds child as the last child of parent (null parent = top level). */
	public synchronized void addNodeToParent(T parent, T child) {
		manager.addAfterChild(parent, child, null);
	}

	/** Adds id at the given level after the previously added node: as its child, sibling or an ancestor's sibling. */
	public synchronized void sequentiallyAddNextNode(T id, int level) {
		if (lastAdded == null || level <= 0) {
			if (level != 0)
				throw new IllegalArgumentException("first node must be at level 0");
			manager.addAfterChild(null, id, null);
		} else if (level > lastLevel + 1) {
			throw new IllegalArgumentException("level " + level + " skips a level after " + lastLevel);
		} else {
			T parent = lastAdded;
			for (int l = lastLevel; l >= level; l--)
				parent = manager.getParent(parent);
			manager.addAfterChild(parent, id, null);
		}
		lastAdded = id;
		lastLevel = level;
	}
}
