// Stand-in for the tree-view-list library's TreeViewList: a ListView that hands row taps to its
// AbstractTreeViewAdapter.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {
	private boolean collapsible = true;

	public TreeViewList(Context context) {
		this(context, null);
	}

	public TreeViewList(Context context, AttributeSet attrs) {
		// This stub reads none of the library's own tree attributes, such as collapsible or the
		// indicator drawables, from attrs; only ListView sees them.
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getAdapter() instanceof AbstractTreeViewAdapter)
					((AbstractTreeViewAdapter<?>) getAdapter()).handleItemClick(view, getAdapter().getItem(position));
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof AbstractTreeViewAdapter)
			((AbstractTreeViewAdapter<?>) adapter).setCollapsible(collapsible);
		super.setAdapter(adapter);
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		if (getAdapter() instanceof AbstractTreeViewAdapter) {
			((AbstractTreeViewAdapter<?>) getAdapter()).setCollapsible(collapsible);
			((AbstractTreeViewAdapter<?>) getAdapter()).notifyDataSetChanged();
		}
	}
}
