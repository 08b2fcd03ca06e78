// Stand-in for the draggable grid's drag-state listener: told to disable sliding of surrounding
// panels while an item is dragged.
package com.animoto.android.views;

public interface SlideSwitch {
	void setSlideEnabled(boolean enabled);
}
