/*
 * Handles the play tap on the course screen: with a low server version it opens the selector for
 * the current courseware, otherwise it starts the wave animation and the play button.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;

class CoursePlayClickListener
    implements android.view.View.OnClickListener
{

    final NewCoursePlayActivity activity;

    CoursePlayClickListener(NewCoursePlayActivity newcourseplayactivity)
    {
        activity = newcourseplayactivity;
    }

    @Override
    public void onClick(View view)
    {
        if(RemoteControlBaseApplication.sIsLowServerVersion)
        {
            activity.selectorView.show(activity.currentCourseware);
        } else
        {
            activity.waveView.startWave();
            activity.playButton.play();
        }
    }
}
