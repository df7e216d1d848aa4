/*
 * Runnable that finishes NewCameraActivity, so the finish can be posted to a handler or the UI
 * thread.
 */
package com.evrebex.link.activities;

class FinishActivityTask implements Runnable {
    final NewCameraActivity activity;

    FinishActivityTask(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
