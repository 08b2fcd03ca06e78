// Stand-in for the quick-action popup library's item listener: pos is the index in the popup,
// actionId the tapped item's id.
package quickaction.popup.menu;

public interface ActionItemClickListener {
	void onItemClick(int pos, int actionId);
}
