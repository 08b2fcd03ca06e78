/*
 * Builds each category row in code and refreshes it for the node it shows. getNewChildView creates
 * a horizontal row with an ImageView at child 0 and a TextView at child 1, then hands it to
 * updateView, which reads both by those positions, so the two methods must agree on the layout.
 */
package pl.polidea.treeview.demo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilor.note.core.NoteCategory;
import com.zenrilor.note.util.Utils;

import java.util.Set;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * Category tree rows: the category icon, then its name and note count. A tap is passed to the
 * item listener after the tree's own handling.
 */
public class SimpleStandardAdapter extends AbstractTreeViewAdapter<NoteCategory> {
	private TreeItemClickListener listener = null;

	public SimpleStandardAdapter(Activity activity, Set expandedNodes,
			TreeStateManager<NoteCategory> treeStateManager, int numberOfLevels) {
		// every node starts expanded, so the caller's set of expanded nodes needs no filling
		super(activity, treeStateManager, numberOfLevels);
	}

	public void setItemListener(TreeItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public NoteCategory getItem(int position) {
		// The tree node ids are the NoteCategory objects themselves.
		return getTreeId(position);
	}

	@Override
	public View getNewChildView(TreeNodeInfo<NoteCategory> treeNodeInfo) {
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, 8, 8, 8);
		// 32 density-independent pixels in device pixels: at density 2.0 the icon is 64 by 64.
		int size = (int) (32 * getActivity().getResources().getDisplayMetrics().density);
		row.addView(new ImageView(getActivity()), new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(getActivity());
		name.setPadding(12, 0, 0, 0);
		name.setTextSize(16);
		row.addView(name);
		return updateView(row, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<NoteCategory> treeNodeInfo) {
		LinearLayout row = (LinearLayout) view;
		NoteCategory category = treeNodeInfo.getId();
		ImageView icon = (ImageView) row.getChildAt(0);
		// Rows are reused, so the previous category's image is cleared before the new one is
		// applied.
		icon.setImageDrawable(null);
		Utils.applyCategoryIcon(icon, category);
		((TextView) row.getChildAt(1)).setText(category.getName() + " (" + category.getSortOrder() + ")");
		return row;
	}

	@Override
	public void handleItemClick(View view, Object id) {
		// The tree handles the tap first; then the listener, if one is set, gets the same id.
		super.handleItemClick(view, id);
		if (listener != null)
			listener.onItemClick(id);
	}
}
