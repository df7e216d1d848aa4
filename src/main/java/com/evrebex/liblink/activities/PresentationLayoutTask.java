/*
 * Resets the presentation layout: transparent background, the mark view taken off the root layout
 * and given to the page controller, small tools and control hooks off, control buttons hidden,
 * auto play only in landscape, then the onPreCreate hook is run again.
 */
package com.evrebex.liblink.activities;

import android.content.res.Configuration;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;

class PresentationLayoutTask implements Runnable {
    final CourseWarePresentationActivity activity;

    PresentationLayoutTask(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.rootLayout.setBackgroundResource(R.color.transparent);
        activity.rootLayout.removeView(activity.markView);
        activity.markView.toggleLaserPen();
        activity.pageController.setMarkView(activity.markView);
        activity.markView.setSmallToolEnabled(false);
        activity.markView.restoreMagnifyMode();

        // Marks are cleared only while the application flag sIsLowServerVersionLowerThan30D is
        // set.
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            activity.markView.clearAll();
        }
        activity.markView.setControlView(null);
        activity.controlButtons.setVisibility(View.GONE);
        activity.markView.setOnListShowListener(null);
        activity.pageController.setAutoPlay(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        activity.onPreCreate();
    }
}
