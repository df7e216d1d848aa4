package com.evrebex.link.activities;

/**
 * Waits while a picture is being taken, then runs the task on the UI thread.
 */
class RunOnUiAfterWaitThread extends Thread {
    final NewCameraActivity activity;
    final Runnable task;

    RunOnUiAfterWaitThread(NewCameraActivity newCameraActivity, Runnable runnable) {
        this.activity = newCameraActivity;
        this.task = runnable;
    }

    @Override
    public void run() {
        // The lock taken is this thread, but wait() is called on the activity; it throws
        // IllegalMonitorStateException unless the activity's monitor is held. It is caught, and
        // the task still runs.
        synchronized (this) {
            try {
                if (this.activity.takingPicture) {
                    this.activity.wait();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        this.activity.runOnUiThread(this.task);
    }
}
