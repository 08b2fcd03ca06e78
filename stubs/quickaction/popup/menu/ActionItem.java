// Stand-in for the quick-action popup library's ActionItem (one entry of a quick-action popup).
package quickaction.popup.menu;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private final int actionId;
	private final String title;
	private final Drawable icon;
	private boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/** A sticky item leaves its popup open after a tap. */
	public void setSticky() {
		sticky = true;
	}

	public boolean isSticky() {
		return sticky;
	}
}
