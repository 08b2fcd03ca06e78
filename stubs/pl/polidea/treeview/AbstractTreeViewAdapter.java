// Stand-in for the tree-view-list library's AbstractTreeViewAdapter: a list adapter over the shown
// nodes of a TreeStateManager. Each row is the subclass's view, indented by level, after an
// expand/collapse indicator; the adapter refreshes whenever the manager changes.
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	private final int numberOfLevels;
	private boolean collapsible = true;
	private final int indentWidth;

	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		this.indentWidth = (int) (20 * activity.getResources().getDisplayMetrics().density);
		treeStateManager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				AbstractTreeViewAdapter.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		});
	}

	/** A new row view for the node. */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/** Fills a row view made by getNewChildView for another node. */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	protected Activity getActivity() {
		return activity;
	}

	protected TreeStateManager<T> getManager() {
		return treeStateManager;
	}

	void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleList().size();
	}

	/** The node shown at the position. */
	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	public T getTreeId(int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
		LinearLayout row;
		View child;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
			row = (LinearLayout) convertView;
			child = updateView(row.getChildAt(1), info);
		} else {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView indicator = new TextView(activity);
			indicator.setGravity(Gravity.CENTER);
			row.addView(indicator, new LinearLayout.LayoutParams(indentWidth * 3 / 2, ViewGroup.LayoutParams.MATCH_PARENT));
			child = getNewChildView(info);
			row.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		TextView indicator = (TextView) row.getChildAt(0);
		indicator.setText(info.isWithChildren() ? (info.isExpanded() ? "\u25be" : "\u25b8") : "");
		indicator.setOnClickListener(!collapsible || !info.isWithChildren() ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(info);
			}
		});
		row.setPadding(Math.min(info.getLevel(), numberOfLevels) * indentWidth, 0, 0, 0);
		row.setTag(info.getId());
		return row;
	}

	private void toggle(TreeNodeInfo<T> info) {
		if (info.isExpanded())
			treeStateManager.collapseChildren(info.getId());
		else
			treeStateManager.expandDirectChildren(info.getId());
	}

	/** A tap on a row: a collapsed node with children is expanded (the indicator collapses it). */
	public void handleItemClick(View view, Object id) {
		@SuppressWarnings("unchecked")
		TreeNodeInfo<T> info = treeStateManager.getNodeInfo((T) id);
		if (collapsible && info.isWithChildren() && !info.isExpanded())
			toggle(info);
	}
}
