// Stand-in for the tree-view-list library's InMemoryTreeStateManager: the tree kept in maps.
// Every node starts expanded; observers hear about each change.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
	private final Map<T, List<T>> children = new HashMap<T, List<T>>();
	private final Map<T, T> parents = new HashMap<T, T>();
	private final List<T> top = new ArrayList<T>();
	private final Set<T> collapsed = new HashSet<T>();
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	private List<T> childList(T parent) {
		if (parent == null)
			return top;
		if (!children.containsKey(parent))
			throw new IllegalArgumentException("node not in tree: " + parent);
		return children.get(parent);
	}

	private void add(T parent, T newChild, T anchor, int shift) {
		List<T> list = childList(parent);
		// When newChild is already in the tree, this stub removes it with its whole subtree and
		// adds it again in the new place; the library's InMemoryTreeStateManager throws
		// NodeAlreadyInTreeException instead.
		if (children.containsKey(newChild))
			removeNodeRecursively(newChild);
		int at = anchor == null ? -1 : list.indexOf(anchor);
		list.add(at < 0 ? list.size() : at + shift, newChild);
		children.put(newChild, new ArrayList<T>());
		parents.put(newChild, parent);
		changed();
	}

	@Override
	public synchronized void addBeforeChild(T parent, T newChild, T beforeChild) {
		add(parent, newChild, beforeChild, 0);
	}

	@Override
	public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
		add(parent, newChild, afterChild, 1);
	}

	@Override
	public synchronized int getLevel(T id) {
		childList(id);
		int level = 0;
		for (T p = parents.get(id); p != null; p = parents.get(p))
			level++;
		return level;
	}

	@Override
	public synchronized void removeNodeRecursively(T id) {
		if (!children.containsKey(id))
			return;
		removeSubtree(id);
		childList(parents.get(id)).remove(id);
		parents.remove(id);
		changed();
	}

	private void removeSubtree(T id) {
		for (T c : children.get(id)) {
			removeSubtree(c);
			parents.remove(c);
		}
		children.remove(id);
		collapsed.remove(id);
	}

	@Override
	public synchronized void expandDirectChildren(T id) {
		if (collapsed.remove(id))
			changed();
	}

	@Override
	public synchronized void collapseChildren(T id) {
		if (children.containsKey(id) && collapsed.add(id))
			changed();
	}

	@Override
	public synchronized List<T> getChildren(T id) {
		return new ArrayList<T>(childList(id));
	}

	@Override
	public synchronized T getParent(T id) {
		childList(id);
		return parents.get(id);
	}

	@Override
	public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
		return new TreeNodeInfo<T>(id, getLevel(id), !childList(id).isEmpty(), !collapsed.contains(id));
	}

	@Override
	public synchronized List<T> getVisibleList() {
		List<T> out = new ArrayList<T>();
		addVisible(top, out);
		return out;
	}

	private void addVisible(List<T> nodes, List<T> out) {
		for (T n : nodes) {
			out.add(n);
			if (!collapsed.contains(n))
				addVisible(children.get(n), out);
		}
	}

	@Override
	public synchronized void clear() {
		children.clear();
		parents.clear();
		top.clear();
		collapsed.clear();
		changed();
	}

	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	private void changed() {
		for (DataSetObserver o : new ArrayList<DataSetObserver>(observers))
			o.onChanged();
	}
}
