// Stand-in for the slide-panel library's SlideHolder and its OnSlideListener: a layout whose
// first child is a side menu and whose second child is the content. Opening the panel shows the
// menu on the left and shifts the content right; a horizontal drag opens or closes it while
// touch interception is allowed.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {
	/** Told when the panel has finished opening (true) or closing (false). */
	public static interface OnSlideListener {
		void onSlideCompleted(boolean opened);
	}

	private boolean opened;
	private boolean interceptAllowed = true;
	private OnSlideListener listener;
	private float downX, downY;
	private boolean dragging;
	private final int touchSlop;

	public SlideHolder(Context context) {
		this(context, null);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the listener told about each finished open or close. */
	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	/** Allows or forbids opening and closing the panel by dragging. */
	public void setAllowInterceptTouch(boolean allow) {
		interceptAllowed = allow;
	}

	/** Whether the panel is open. */
	public boolean isOpened() {
		return opened;
	}

	/** Opens the panel. */
	public void open() {
		setOpened(true);
	}

	/** Opens the panel when closed, closes it when open. */
	public void toggle() {
		setOpened(!opened);
	}

	/** Closes the panel. */
	public void close() {
		setOpened(false);
	}

	private View menu() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private int menuWidth() {
		View m = menu();
		return m != null ? m.getMeasuredWidth() : 0;
	}

	private void setOpened(boolean open) {
		boolean changed = open != opened;
		opened = open;
		View m = menu();
		if (m != null)
			m.setVisibility(open ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
		if (changed && listener != null)
			listener.onSlideCompleted(open);
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (getChildCount() == 2)
			getChildAt(0).setVisibility(opened ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec), hgt = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(w, hgt);
		int hs = MeasureSpec.makeMeasureSpec(hgt, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			int cw = w;
			if (i == 0 && getChildCount() > 1) {
				// the menu keeps its own width when it has one, else takes four fifths
				int lw = getChildAt(0).getLayoutParams().width;
				cw = lw > 0 ? Math.min(lw, w) : w * 4 / 5;
			}
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY), hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = opened ? menuWidth() : 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (i == 0 && getChildCount() > 1)
				c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
			else
				c.layout(offset, 0, offset + c.getMeasuredWidth(), c.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!interceptAllowed)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// while open, the shifted content only takes a tap or drag that closes the panel
			return opened && ev.getX() >= menuWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (dx > 0) != opened)
				dragging = true;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!interceptAllowed)
			return super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return opened && ev.getX() >= menuWidth();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (dragging || Math.abs(dx) > touchSlop)
				setOpened(dx > 0);
			else if (opened && ev.getX() >= menuWidth())
				close();
			dragging = false;
			return true;
		}
		return dragging || opened;
	}
}
