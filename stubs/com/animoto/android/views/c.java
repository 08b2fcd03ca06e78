// Stand-in for the draggable grid library's rearrange listener (obfuscated name kept): an item
// was dragged from position oldIndex and dropped at newIndex.
package com.animoto.android.views;

public interface c {
	void a(int oldIndex, int newIndex);
}
