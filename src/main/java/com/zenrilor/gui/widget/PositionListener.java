/*
 * Callback interface through which a component reports a new integer position value.
 */
package com.zenrilor.gui.widget;

public interface PositionListener {
    public void onPositionChanged(int value);
}
