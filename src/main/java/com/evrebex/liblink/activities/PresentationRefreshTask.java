/*
 * Seeks the page controller to the activity's savedPage; no controller means nothing happens, and
 * stopped is not checked.
 */
package com.evrebex.liblink.activities;

class PresentationRefreshTask implements Runnable {
    final CourseWarePresentationActivity activity;

    PresentationRefreshTask(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.pageController != null) {
            activity.pageController.seekTo(activity.savedPage);
        }
    }
}
