/*
 * Draws the saturation/value square of a colour picker. Each draw multiplies a vertical
 * white-to-black gradient by a horizontal white-to-hue gradient across the view's full measured
 * size. setHue changes only the hue, then asks for a redraw.
 */
package com.zenrilor.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation/value box of ColorPickerDialog for the current hue: saturation grows from left
 * (white) to right (pure hue), value falls from top (1) to bottom (0).
 */
public class AmbilWarnaKotak extends View {
	private final Paint paint = new Paint();
	/**
	 * Saturation and value stay at 1, so HSVToColor always yields the brightest, fully saturated
	 * colour of the hue; the default hue 0 gives red.
	 */
	private final float[] hsv = { 0.f, 1.f, 1.f };

	public AmbilWarnaKotak(Context context, AttributeSet attrs) {
		super(context, attrs);
		// composing two gradients is not supported by older hardware renderers
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		Shader value = new LinearGradient(0.f, 0.f, 0.f, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0.f, 0.f, w, 0.f, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
		// With MULTIPLY the top-right pixel is the pure hue and the whole bottom row is black; at
		// mid-height on the right edge, grey 0x80 times red gives about (128,0,0).
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, w, h, paint);
	}

	public void setHue(float hue) {
		hsv[0] = hue;
		invalidate();
	}
}
