/*
 * UI-thread runnable for a failed transmission of the current photo; it shows the failure and
 * resets to capture.
 */
package com.evrebex.liblink.activities;

class TransmitFailedRunnable implements Runnable {
    final BaseCameraActivity activity;

    TransmitFailedRunnable(BaseCameraActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showUploadFailure();
    }
}
