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
        // The activity's monitor is held while waiting on it, so the task runs once the
        // picture has been taken.
        synchronized (this.activity) {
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
