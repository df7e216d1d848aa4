/*
 * Runs DisplayHelper.initScreenMetrics against the held image viewer activity each time it runs,
 * and does nothing else.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.DisplayHelper;

class ImageUploadStartRunnable implements Runnable {

    final ImageViewerBaseActivity activity;

    ImageUploadStartRunnable(ImageViewerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DisplayHelper.initScreenMetrics(activity);
    }
}
