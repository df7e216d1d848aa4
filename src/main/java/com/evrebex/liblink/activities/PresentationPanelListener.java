/*
 * Dismiss listener for the usage helper panel that stops the page controller and calls resume on
 * the object stop returns.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.view.UsageHelperView;

class PresentationPanelListener implements UsageHelperView.DismissListener {
    final CourseWarePresentationActivity activity;

    PresentationPanelListener(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed() {
        activity.pageController.stop().resume();
    }
}
