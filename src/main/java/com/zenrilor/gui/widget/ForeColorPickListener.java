/*
 * Applies a picked color as the text color of the WebView selection; the alpha byte is masked off,
 * so 0xFF00FF00 becomes #00FF00.
 */
package com.zenrilor.gui.widget;

final class ForeColorPickListener implements PositionListener {
	final YHtmlEditor editor;
	ForeColorPickListener(YHtmlEditor editor) {
		this.editor = editor;
	}
	@Override
	public void onPositionChanged(int position) {
		String foreColor = String.format("#%06X", (0xFFFFFF & position));
		editor.webView.loadUrl("javascript:document.execCommand('foreColor', false, '" + foreColor + "');");
	}
}
