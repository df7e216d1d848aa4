/*
 * UI-thread runnable for an upload request timeout on the current photo; it shows the failure and
 * resets to capture.
 */
package com.evrebex.liblink.activities;

class TimeoutUploadRunnable implements Runnable {
    final BaseCameraActivity activity;

    TimeoutUploadRunnable(BaseCameraActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showUploadFailure();
    }
}
