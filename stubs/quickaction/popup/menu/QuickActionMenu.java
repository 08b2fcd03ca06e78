// Stand-in for the quick-action popup library's context popup: an ActionPopup that also carries
// the object it acts on (setNote) and the view it was opened for (setTargetView).
package quickaction.popup.menu;

import android.content.Context;
import android.view.View;

public class QuickActionMenu extends ActionPopup {
	private Object tag;
	private View targetView;

	public QuickActionMenu(Context context, int orientation) {
		super(context, orientation);
	}

	public void setNote(Object tag) {
		this.tag = tag;
	}

	public void setTargetView(View view) {
		this.targetView = view;
	}

	/** Marks the item at pos as the chosen one. */
	public void select(int pos) {
		for (int i = 0; i < track.getChildCount(); i++)
			track.getChildAt(i).setSelected(i == pos);
	}

	/** The object set with setNote. */
	public Object getSelectedTag() {
		return tag;
	}

	/** The view set with setTargetView. */
	public View getSelectedView() {
		return targetView;
	}
}
