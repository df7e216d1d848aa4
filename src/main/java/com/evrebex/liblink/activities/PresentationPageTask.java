/*
 * Moves the presentation activity to the given page, unless the activity has already been stopped.
 */
package com.evrebex.liblink.activities;

class PresentationPageTask implements Runnable {

    final CourseWarePresentationActivity activity;
    final int page;

    PresentationPageTask(CourseWarePresentationActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        if (!activity.stopped) {
            activity.updatePage(page);
        }
    }
}
