/*
 * Converts a touch on the hue bar into hsv[0] of the owning ColorPickerDialog, then retints the
 * saturation/value box, moves the hue marker and repaints the new-color swatch.
 */
package com.zenrilor.gui.widget;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HueTouchListener implements View.OnTouchListener {
     final ColorPickerDialog owner;
     HueTouchListener(ColorPickerDialog owner) {
    	 this.owner = owner;
     }
     @Override
     public boolean onTouch(View v, MotionEvent event) {
         if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
        	 float y = event.getY();
             // y is clamped to the bar, so a drag past either end keeps the hue at that end.
             if (y < 0.f) {
            	 y = 0.f;
             }
             if (y > this.owner.hueBar.getMeasuredHeight()) {
            	 y = this.owner.hueBar.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
             }
	         // The top of the bar is 360 and the bottom is 0; for example, y=75 on a 300 px bar
	         // gives 360 - 1.2 * 75 = 270. The value 360 is folded to 0, which is the same hue.
	         float hue = 360.f - 360.f / this.owner.hueBar.getMeasuredHeight() * y;
	         if (hue == 360.f) hue = 0.f;
	         this.owner.hsv[0] =  hue;
	         this.owner.satValPicker.setHue(this.owner.hsv[0]);
	         this.owner.updateHueIndicator();
	         this.owner.newColor.setBackgroundColor(Color.HSVToColor(this.owner.hsv));
	         // Consuming down, move and up keeps the rest of the drag coming to this listener.
	         return true;
         }
         return false;
     }
}
