/*
 * Gives focus to the touched view on press or release when it lacks focus; it returns false so
 * that the view still handles the touch itself.
 */
package com.zenrilor.gui.widget;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
    final YHtmlEditorEx editor;
    FocusTouchListener(YHtmlEditorEx editor) {
    	this.editor = editor;
    }
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            break;
        default:
            break;
		}
		return false;
	}
}
