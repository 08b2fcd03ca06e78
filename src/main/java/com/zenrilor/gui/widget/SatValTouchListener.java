/*
 * Converts a touch in the saturation/value box into hsv[1] and hsv[2] of the owning
 * ColorPickerDialog, then moves the marker and repaints the new-color swatch.
 */
package com.zenrilor.gui.widget;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SatValTouchListener implements View.OnTouchListener {
	   final ColorPickerDialog owner;
	   SatValTouchListener(ColorPickerDialog owner) {
		   this.owner = owner;
	   }
       @Override
       public boolean onTouch(View v, MotionEvent event) {
           if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
               
               float x = event.getX();
               float y = event.getY();

               // Coordinates are clamped to the box so that saturation and value stay between 0
               // and 1 when the finger leaves it.
               if (x < 0.f) { x = 0.f; };
               if (x > this.owner.satValPicker.getMeasuredWidth()) { x = this.owner.satValPicker.getMeasuredWidth(); };
               if (y < 0.f) { y = 0.f; };
               if (y > this.owner.satValPicker.getMeasuredHeight()) { y = this.owner.satValPicker.getMeasuredHeight(); };
               
               // Saturation grows from left to right and value falls from top to bottom; for
               // example, a touch at (50, 25) in a 200 by 100 box gives s=0.25 and v=0.75.
               this.owner.hsv[1] = x * (1.f / this.owner.satValPicker.getMeasuredWidth());
               this.owner.hsv[2] = 1 - y * (1.f / this.owner.satValPicker.getMeasuredHeight());
               this.owner.updateSvIndicator();
               this.owner.newColor.setBackgroundColor(Color.HSVToColor(this.owner.hsv));
               // Consuming down, move and up keeps the rest of the drag coming to this listener.
               return true;
           }
           return false;
       }
}
