/*
 * Applies a picked packed-RGB color as the highlight color of the WebView selection through
 * execCommand hiliteColor.
 */
package com.zenrilor.gui.widget;

final class HiliteColorPickListener implements PositionListener {
	final YHtmlEditor editor;
	HiliteColorPickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onPositionChanged(int position) {
		int red = (position & 0xFF0000) >> 16;
		int green = (position & 0x00FF00) >> 8;
		int blue = (position & 0x0000FF); 
		String backColor = String.format("#%06X", (0xFFFFFF & position));
		int intensity = red + green + blue;
		// For example, 0x0A0A0A sums to 30 and is kept, while 0x090909 sums to 27 and becomes
		// transparent.
		if (intensity < 30 || intensity > 750) {
			backColor = "transparent";
		}
		editor.webView.loadUrl("javascript:document.execCommand('hiliteColor', false, '" + backColor + "');");
	}
}
