/*
 * Finishes the course play activity when its close view is tapped; no other cleanup happens here.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class CloseClickListener
    implements android.view.View.OnClickListener
{

    final NewCoursePlayActivity activity;

    CloseClickListener(NewCoursePlayActivity newcourseplayactivity)
    {
        activity = newcourseplayactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
