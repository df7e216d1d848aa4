/*
 * Runnable that cancels the activity's validate dialog, and does nothing when that dialog has not
 * been created yet.
 */
package com.evrebex.liblink.activities;

class CancelPromptTask implements Runnable {
    final RemoteControlActivity2 activity;

    CancelPromptTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.validateDialog != null) {
            activity.validateDialog.cancel();
        }
    }
}
