/*
 * Applies a swatch color as the text color, formatting only the low 24 bits as six uppercase hex
 * digits; for example, 0xFF123abc gives #123ABC.
 */
package com.zenrilor.gui.widget;

final class ForeColorSwatchListener implements PositionListener {
	final YHtmlEditor editor;
	ForeColorSwatchListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onPositionChanged(int position) {
		String snippet = String.format("#%06X", (0xFFFFFF & position));
		editor.webView.loadUrl("javascript:document.execCommand('foreColor', false, '" + snippet + "');");
	}
}
