/*
 * Returns false for every touch without acting on it, so the event is not consumed and passes on
 * to the view's own handling.
 */
package com.evrebex.liblink.activities;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener
    implements android.view.View.OnTouchListener
{

    final NewCoursePlayActivity activity;

    NoOpTouchListener(NewCoursePlayActivity newcourseplayactivity)
    {
        activity = newcourseplayactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        return false;
    }
}
