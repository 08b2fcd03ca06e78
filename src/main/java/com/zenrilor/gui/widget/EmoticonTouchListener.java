/*
 * Touch-based emoticon insertion: when the finger lifts over an ImageView, its tag names an asset
 * under emoticon/, which is inserted as an image; lifting over the grid itself only closes the
 * popup.
 */
package com.zenrilor.gui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

final class EmoticonTouchListener implements View.OnTouchListener {
    final YHtmlEditor editor;
    EmoticonTouchListener(YHtmlEditor editor) {
    	this.editor = editor;
    }
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction()) {
			if (view instanceof ImageView) {
				Object tag = view.getTag();
				if (tag != null) {
					String snippet = "note://zenrilor.com/emoticon/" + tag.toString();
					editor.webView.loadUrl("javascript:document.execCommand('insertImage', false, '" + snippet + "');");
				}
				// The popup closes even when the image has no tag.
				editor.colorPopup.dismiss();
			} else if (view instanceof GridView) {
				editor.colorPopup.dismiss();
			}
		}
		// Returning false lets the view's own click and touch handling still run.
		return false;
	}
}
