/*
 * Turns a fling on the note grid into opening the selected note. The editor in selectedView saves
 * its content first, then openNote is called with selectedNote. All other gestures return false
 * and are not consumed.
 */
package com.zenrilor.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenrilor.gui.widget.YHtmlEditorEx;

final class FlingGestureListener implements GestureDetector.OnGestureListener
{
    final NoteGridController owner;
    FlingGestureListener(NoteGridController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent event1,
            MotionEvent event2, float velocityX, float velocityY)
    {
        boolean ret = false;
        // The speed test adds the absolute velocities. For example, vx 20 and vy -15 give 35,
        // which is above 30 and counts as a fling; slower drags are ignored.
        if (Math.abs(velocityX) + Math.abs(velocityY)> 30)
        {
            if (this.owner.selectedView != null) {
                ((YHtmlEditorEx)this.owner.selectedView).saveNote();
            }
            // The save comes before this call so that grid edits are stored before openNote runs.
            this.owner.openNote(this.owner.selectedNote);
            ret = true;
        }
        return ret;
    }

    @Override
    public final void onLongPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent event1,
            MotionEvent event2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }
}
