/*
 * Asks DisplayHelper to set up screen metrics from the presentation activity; unlike the other
 * tasks it has no stopped check.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.DisplayHelper;

class PresentationInitTask implements Runnable {
    final CourseWarePresentationActivity activity;

    PresentationInitTask(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DisplayHelper.initScreenMetrics(activity);
    }
}
