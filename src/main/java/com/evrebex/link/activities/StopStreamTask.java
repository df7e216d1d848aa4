/*
 * Clears the streaming flag and calls autoCaptureIfStill; the check makes sure this happens only
 * once per streaming session.
 */
package com.evrebex.link.activities;

class StopStreamTask implements Runnable {
    final NewCameraActivity activity;

    StopStreamTask(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void run() {
        if (this.activity.streaming) {
            this.activity.streaming = false;
            this.activity.autoCaptureIfStill();
        }
    }
}
