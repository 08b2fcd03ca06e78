// Stand-in for the quick-action popup library's popup: a PopupWindow holding one row (icon and
// title) per ActionItem, laid out horizontally (0) or vertically (1). A tap calls the listener
// with the row index and the item id, and closes the popup unless the item is sticky.
package quickaction.popup.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup {
	static final int VERTICAL = 1;

	protected final Context context;
	protected final int orientation;
	protected final List<ActionItem> items = new ArrayList<ActionItem>();
	protected LinearLayout track;
	protected PopupWindow window;
	protected ActionItemClickListener listener;

	public ActionPopup(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
		prepare();
	}

	/** Builds an empty popup; items added before are dropped. */
	public void prepare() {
		items.clear();
		track = new LinearLayout(context);
		track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		track.setBackgroundColor(0xf0303030);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = items.size();
		items.add(item);
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(0xffffffff);
		row.setPadding(16, 12, 16, 12);
		row.setGravity(orientation == VERTICAL ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
		if (item.getIcon() != null) {
			if (orientation == VERTICAL)
				row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			else
				row.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
			row.setCompoundDrawablePadding(8);
		}
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemTapped(pos, item);
			}
		});
		track.addView(row);
	}

	protected void onItemTapped(int pos, ActionItem item) {
		if (listener != null)
			listener.onItemClick(pos, item.getActionId());
		if (!item.isSticky())
			dismiss();
	}

	public void setOnActionItemClickListener(ActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public boolean isShowing() {
		return window.isShowing();
	}

	public void dismiss() {
		window.dismiss();
	}
}
