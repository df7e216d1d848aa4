/*
 * Feeds every touch on the player view to the activity's gesture detector and returns true, which
 * consumes the event so the view's own touch handling does not run.
 */
package com.evrebex.liblink.activities;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener
    implements android.view.View.OnTouchListener
{

    final NewCoursePlayActivity activity;

    PlayerTouchListener(NewCoursePlayActivity newcourseplayactivity)
    {
        activity = newcourseplayactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        activity.gestureDetector.onTouchEvent(motionevent);
        return true;
    }
}
