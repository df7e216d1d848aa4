/*
 * Marks NewCameraActivity as streaming and enables its buttons; the check makes a repeated call do
 * nothing.
 */
package com.evrebex.link.activities;

class StartStreamTask implements Runnable {
    final NewCameraActivity activity;

    StartStreamTask(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void run() {
        if (!this.activity.streaming) {
            this.activity.streaming = true;
            this.activity.enableButtons();
        }
    }
}
