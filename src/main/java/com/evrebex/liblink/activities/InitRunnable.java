/*
 * Recomputes the screen metrics through DisplayHelper for the given activity, on whichever thread
 * runs it.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.DisplayHelper;

class InitRunnable implements Runnable {
    final ImageViewerBaseActivity activity;

    InitRunnable(ImageViewerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DisplayHelper.initScreenMetrics(activity);
    }
}
