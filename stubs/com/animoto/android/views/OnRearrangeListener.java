// Stand-in for the draggable grid library's OnRearrangeListener: an item was dragged from
// position oldIndex and dropped at newIndex.
package com.animoto.android.views;

public interface OnRearrangeListener {
	void onRearrange(int oldIndex, int newIndex);
}
