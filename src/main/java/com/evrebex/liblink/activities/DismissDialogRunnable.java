/*
 * Runnable that closes the camera activity's progress dialog; it is posted to the UI thread after
 * an image is saved.
 */
package com.evrebex.liblink.activities;

class DismissDialogRunnable implements Runnable {
    final BaseCameraActivity activity;

    DismissDialogRunnable(BaseCameraActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgressDialog();
    }
}
