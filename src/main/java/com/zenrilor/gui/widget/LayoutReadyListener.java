/*
 * Runs once after the first layout pass: it places both picker markers using the now-measured
 * sizes and then unregisters itself.
 */
package com.zenrilor.gui.widget;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final View view;
	final ColorPickerDialog owner;
	LayoutReadyListener(ColorPickerDialog owner, View view) {
		this.owner = owner;
		this.view = view;
	}
	@Override
	public void onGlobalLayout() {
    	this.owner.updateHueIndicator();
		this.owner.updateSvIndicator();

		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
