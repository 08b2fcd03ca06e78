// Stand-in for the draggable grid library's drag-state listener (obfuscated name kept): told to
// disable sliding of surrounding panels while an item is dragged.
package com.animoto.android.views;

public interface b {
	void setSlideEnabled(boolean enabled);
}
