/*
 * Size callback that passes the current configuration orientation to the presentation activity
 * each time bindViews is called.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.input.LayoutWatcher;

class PresentationOrientationListener implements LayoutWatcher.SizeCallback {
    final CourseWarePresentationActivity activity;

    PresentationOrientationListener(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindViews() {
        activity.onOrientationChanged(activity.getResources().getConfiguration().orientation);
    }
}
