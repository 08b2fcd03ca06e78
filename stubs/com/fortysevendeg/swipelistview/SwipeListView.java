// Stand-in for the 47deg android-swipelistview library's SwipeListView (not available): a ListView
// whose rows can be swiped left to uncover a back view. A row takes part when it holds views with the
// ids "swipelist_frontview" and "swipelist_backview"; other rows behave as plain list rows.
// CHOICE_MODE_MULTIPLE_MODAL is kept by the list itself: a long press starts checking rows, taps
// toggle them, and unchecking the last one ends the choice (no action-mode callback is needed).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private final SparseBooleanArray opened = new SparseBooleanArray();
	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View front;
	private boolean swiping;
	private boolean modalChoice;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setChoiceMode(int choiceMode) {
		modalChoice = choiceMode == CHOICE_MODE_MULTIPLE_MODAL;
		super.setChoiceMode(modalChoice ? CHOICE_MODE_NONE : choiceMode);
		if (modalChoice)
			setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					if (getChoiceMode() != CHOICE_MODE_NONE)
						return false;
					SwipeListView.super.setChoiceMode(CHOICE_MODE_MULTIPLE);
					setItemChecked(position, true);
					return true;
				}
			});
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (modalChoice && getChoiceMode() == CHOICE_MODE_MULTIPLE && getCheckedItemCount() == 0) {
			clearChoices();
			super.setChoiceMode(CHOICE_MODE_NONE);
		}
		return handled;
	}

	private View frontOf(View row) {
		int id = getResources().getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
		int backId = getResources().getIdentifier("swipelist_backview", "id", getContext().getPackageName());
		if (row == null || id == 0 || backId == 0 || row.findViewById(backId) == null)
			return null;
		return row.findViewById(id);
	}

	/** Recycles a row for the given position: its front view shows the open or closed state of that position. */
	public void recycle(View row, int position) {
		View f = frontOf(row);
		if (f != null)
			f.setTranslationX(opened.get(position) ? -f.getWidth() : 0.f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			front = downPosition == INVALID_POSITION ? null
					: frontOf(getChildAt(downPosition - getFirstVisiblePosition()));
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && front != null && startsSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		if (!swiping && dx > touchSlop && dx > dy)
			swiping = true;
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (front != null && !swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev); // the list stops its own press/scroll handling
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (front == null || !swiping)
			return super.onTouchEvent(ev);
		float base = opened.get(downPosition) ? -front.getWidth() : 0.f;
		float x = Math.max(-front.getWidth(), Math.min(0.f, base + ev.getX() - downX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			front.setTranslationX(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean open = x < -front.getWidth() / 2.f;
			opened.put(downPosition, open);
			front.animate().translationX(open ? -front.getWidth() : 0.f).setDuration(150);
			front = null;
			swiping = false;
			break;
		}
		return true;
	}
}
