/*
 * Timer task that increments the activity's elapsedSeconds counter on the timer thread, then sends
 * message 4 so the activity's handler does the follow-up work on its own thread.
 */
package com.evrebex.link.activities;

import java.util.TimerTask;

class FrameTickTask extends TimerTask {
    final NewCameraActivity activity;

    FrameTickTask(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void run() {
        this.activity.elapsedSeconds++;
        this.activity.handler.sendEmptyMessage(4);
    }
}
