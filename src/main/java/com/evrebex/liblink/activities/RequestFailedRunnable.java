/*
 * UI-thread runnable for a failed upload request on the current photo; it shows the failure and
 * resets to capture.
 */
package com.evrebex.liblink.activities;

class RequestFailedRunnable implements Runnable {
    final BaseCameraActivity activity;

    RequestFailedRunnable(BaseCameraActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showUploadFailure();
    }
}
