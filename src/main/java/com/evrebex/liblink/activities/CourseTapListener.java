/*
 * Turns a single tap on the course player into a move to the courseware presentation screen,
 * carrying the current courseware as intent extras.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.MotionEvent;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.manager.HeartBeatManager;
import com.evrebex.liblink.util.EventTracker;

class CourseTapListener extends android.view.GestureDetector.SimpleOnGestureListener
{

    final NewCoursePlayActivity activity;

    CourseTapListener(NewCoursePlayActivity newcourseplayactivity)
    {
        super();
        activity = newcourseplayactivity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionevent)
    {
        // With no courseware selected, the tap only gets the default handling.
        if(activity.currentCourseware != null)
        {
            // The heartbeat stops and the courseware mode is saved before the presentation screen
            // starts.
            HeartBeatManager.getInstance().stopHeartBeat();
            activity.saveLastMode(activity.currentCourseware.getMode());
            // The target activity class is looked up by name through the application object.
            Intent intent = new Intent(activity, RemoteControlBaseApplication.getApp().getActivityClass("CourseWarePresentationActivity"));
            intent.putExtras(activity.currentCourseware.toBundle());
            intent.setFlags(0x24000000);
            EventTracker.onEvent(activity, "CoursewareActivity", activity.currentCourseware.getEventLabel());
            EventTracker.onEvent(activity, activity.currentCourseware.getEventId());
            activity.startActivity(intent);
        }
        // Returns the superclass result, so the tap is not reported as consumed.
        return super.onSingleTapUp(motionevent);
    }
}
