/*
 * Unless the activity is stopped, hides the loading dialog and logs a play result of true.
 */
package com.evrebex.liblink.activities;

class PresentationResetTask implements Runnable {
    final CourseWarePresentationActivity activity;

    PresentationResetTask(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.stopped) {
            activity.dismissLoadingDialog();
            activity.logPlayResult(true);
        }
    }
}
