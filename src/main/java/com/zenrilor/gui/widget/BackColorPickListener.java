/*
 * Applies a picked packed-RGB color as the background color of the WebView selection through
 * execCommand.
 */
package com.zenrilor.gui.widget;

final class BackColorPickListener implements PositionListener {
	final YHtmlEditor editor;
	BackColorPickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onPositionChanged(int position) {
		int red = (position & 0xFF0000) >> 16;
		int green = (position & 0x00FF00) >> 8;
		int blue = (position & 0x0000FF); 
		
		String backColor = String.format("#%06X", (0xFFFFFF & position));
		
		// Near-black or near-white picks send an empty color, because their channel sum is below
		// 30 or above 750 out of 765; for example 0xFAFAFA sums to exactly 750 and is kept.
		int intensity = red + green + blue;
		if (intensity < 30 || intensity > 750) {
			backColor = "";
		}
		editor.webView.loadUrl("javascript:document.execCommand('backColor', false, '" + backColor + "');");
	}
}
