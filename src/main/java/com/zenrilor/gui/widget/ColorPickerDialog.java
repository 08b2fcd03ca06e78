/*
 * Builds an HSV color picker inside an AlertDialog, made of a vertical hue bar, a saturation/value
 * box and old and new preview swatches. The shared hsv array holds the picker's state:
 * HueTouchListener writes hsv[0] and SatValTouchListener writes hsv[1] and hsv[2], and each then
 * calls the indicator update methods here to move its marker. LayoutReadyListener places both
 * markers once the views have been measured. On OK, PositiveClickListener converts hsv to a color
 * and passes it to the PositionListener.
 */
package com.zenrilor.gui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrilor.R;

public final class ColorPickerDialog
{		
	/**
	 * Holds hue in degrees from 0 to 360 and saturation and value from 0 to 1; it starts as blue.
	 */
	final float[] hsv = new float[3];
	final AlertDialog dialog;
	final View hueBar;
	final AmbilWarnaKotak satValPicker; 
	final ImageView hueIndicator;
	final ImageView svIndicator;
	final ViewGroup container;
	final View oldColor;
	final View newColor;
	
	final PositionListener listener;
	
	public ColorPickerDialog(Context context, PositionListener listener)
	{
		this.listener = listener;
		Color.colorToHSV(Color.BLUE, hsv);
		View v = LayoutInflater.from(context).inflate(R.layout.ynote_preference_colorpicker, null);
		hueBar = v.findViewById(R.id.ynote_pref_csphuebar);
		satValPicker = (AmbilWarnaKotak) v.findViewById(R.id.ynote_pref_svbox);
		hueIndicator = (ImageView) v.findViewById(R.id.ynote_pref_cspindicator);
		oldColor = v.findViewById(R.id.ynote_pref_preview_old);
		newColor =  v.findViewById(R.id.ynote_pref_preview_new);
		svIndicator = (ImageView) v.findViewById(R.id.ynote_pref_svindicator);
		container = (ViewGroup) v.findViewById(R.id.ynote_pref_containerlayout);
		
		satValPicker.setHue(hsv[0]);
		oldColor.setBackgroundColor(Color.BLUE);
		newColor.setBackgroundColor(Color.BLUE);
		
		hueBar.setOnTouchListener(new HueTouchListener(this));
		satValPicker.setOnTouchListener(new SatValTouchListener(this));

		dialog = new AlertDialog.Builder(context)
								.setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
								.setNegativeButton(android.R.string.cancel, new NegativeClickListener(this))
								.setOnCancelListener(new ColorDialogCancelListener(this))
								.create();
		// show() replaces this window size with 200 by 200 pixels.
		dialog.getWindow().setLayout(400, 400);
		dialog.setView(v, 0, 0, 0, 0);
		
		// Marker positions depend on measured sizes, which are zero before layout, so placing the
		// markers waits for the first global layout.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, v));
	}
	
	/**
	 * Maps hue to a y offset with 360 at the top and 0 at the bottom; for example, hue 120 on a
	 * 300 px bar gives 300 - 100 = 200. Hue 0 would sit on the bottom edge, so it is drawn at the
	 * top instead, where 360 shows the same hue. The margins subtract the container padding and
	 * half the indicator size so that the indicator is centered on the point.
	 */
	protected final void updateHueIndicator()
	{
		float yPos = hueBar.getMeasuredHeight() - (hsv[0] * hueBar.getMeasuredHeight() / 360.f);
		if(yPos == hueBar.getMeasuredHeight())
			yPos = 0.f;
		
		android.widget.RelativeLayout.LayoutParams hueLayout = (android.widget.RelativeLayout.LayoutParams) hueIndicator.getLayoutParams();
		hueLayout.leftMargin = (int) (hueBar.getLeft() - Math.floor(hueIndicator.getMeasuredWidth() / 2) - container.getPaddingLeft());
		hueLayout.topMargin = (int) (yPos + hueBar.getTop() - Math.floor(hueIndicator.getMeasuredHeight() / 2) - container.getPaddingTop());
		hueIndicator.setLayoutParams(hueLayout);
	}
	
	/**
	 * Saturation runs from left to right and value from 1 at the top to 0 at the bottom; for
	 * example, s=0.5 and v=0.25 in a 200 px box put the center at x=100, y=150.
	 */
	protected final void updateSvIndicator()
	{
		float satPos = hsv[1] * satValPicker.getMeasuredWidth();
		float valPos = (1.f-hsv[2]) * satValPicker.getMeasuredHeight();

		android.widget.RelativeLayout.LayoutParams svLayout = (android.widget.RelativeLayout.LayoutParams) svIndicator.getLayoutParams();
		svLayout.leftMargin = (int) (satPos + satValPicker.getLeft() - Math.floor(svIndicator.getMeasuredWidth()/2) - container.getPaddingLeft());
		svLayout.topMargin = (int) (satValPicker.getTop() + valPos - Math.floor(svIndicator.getMeasuredHeight()/2) - container.getPaddingTop());
		svIndicator.setLayoutParams(svLayout);
	}

	public final void show()
	{
		dialog.getWindow().setLayout(200, 200);
	    dialog.show();
	}
}
