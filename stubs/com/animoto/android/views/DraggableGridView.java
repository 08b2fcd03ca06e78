// Stand-in for the draggable grid library's DraggableGridView: a ViewGroup that lays its children
// out as square cells in rows. A tap calls the grid's own click listener and then the item-click
// listener; a long press picks an item up (the drag-start listener is told first), moving it
// reorders the children and reports the move, and a long press released without moving opens the
// grid's context menu.
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class DraggableGridView extends ViewGroup {
	private static final int MIN_CELL = 320;
	private int columns = 1, cell = MIN_CELL, padding = 8;
	private OnRearrangeListener rearrangeListener;
	private SlideSwitch slideSwitch;
	private AdapterView.OnItemClickListener dragStartListener, itemClickListener;
	private OnClickListener clickListener;
	private final int touchSlop;
	private float downX, downY;
	private int downIndex = -1, dragged = -1;
	private boolean moved, longPressed;
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the listener told about each finished drag (old and new position). */
	public void setOnRearrangeListener(OnRearrangeListener listener) {
		rearrangeListener = listener;
	}

	/** Sets the listener called when a drag starts, with the picked-up item. */
	public void setOnDragStartListener(AdapterView.OnItemClickListener listener) {
		dragStartListener = listener;
	}

	/** Sets the listener called when an item is tapped. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/** Sets the switch that disables surrounding slides during a drag. */
	public void setSlideSwitch(SlideSwitch slideSwitch) {
		this.slideSwitch = slideSwitch;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		if (w <= 0)
			w = MIN_CELL;
		columns = Math.max(1, w / MIN_CELL);
		cell = (w - padding * (columns + 1)) / columns;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		int rows = (getChildCount() + columns - 1) / columns;
		int h = Math.max(padding + rows * (cell + padding), MeasureSpec.getSize(heightSpec));
		setMeasuredDimension(w, MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = padding + (i % columns) * (cell + padding), y = padding + (i / columns) * (cell + padding);
			child.layout(x, y, x + cell, y + cell);
		}
	}

	/** The index of the cell under (x, y), or -1. */
	private int indexAt(float x, float y) {
		int col = (int) ((x - padding / 2) / (cell + padding)), row = (int) ((y - padding / 2) / (cell + padding));
		if (x < 0 || y < 0 || col >= columns)
			return -1;
		int index = row * columns + col;
		return index < getChildCount() ? index : -1;
	}

	private void startDrag() {
		longPressed = true;
		if (downIndex < 0) {
			performLongClick();
			return;
		}
		if (dragStartListener != null)
			dragStartListener.onItemClick(null, getChildAt(downIndex), downIndex, downIndex);
		dragged = downIndex;
		if (slideSwitch != null)
			slideSwitch.setSlideEnabled(false);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void endDrag(float x, float y) {
		int from = dragged;
		dragged = -1;
		View child = getChildAt(from);
		child.setTranslationX(0);
		child.setTranslationY(0);
		if (slideSwitch != null)
			slideSwitch.setSlideEnabled(true);
		if (!moved) {
			performLongClick();
			return;
		}
		int to = indexAt(x, y);
		if (to < 0)
			to = getChildCount() - 1;
		// the listener sees the children as they were before the move
		if (rearrangeListener != null)
			rearrangeListener.onRearrange(from, to);
		if (to != from) {
			removeViewAt(from);
			addView(child, to);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragged >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downIndex = indexAt(downX, downY);
			moved = false;
			longPressed = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
				if (!longPressed)
					removeCallbacks(longPress);
			}
			if (dragged >= 0) {
				getChildAt(dragged).setTranslationX(dx);
				getChildAt(dragged).setTranslationY(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (dragged >= 0)
				endDrag(ev.getX(), ev.getY());
			else if (!moved && !longPressed) {
				if (clickListener != null)
					clickListener.onClick(this);
				if (itemClickListener != null && downIndex >= 0 && downIndex < getChildCount())
					itemClickListener.onItemClick(null, getChildAt(downIndex), downIndex, downIndex / columns);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragged >= 0) {
				View child = getChildAt(dragged);
				child.setTranslationX(0);
				child.setTranslationY(0);
				dragged = -1;
				if (slideSwitch != null)
					slideSwitch.setSlideEnabled(true);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
