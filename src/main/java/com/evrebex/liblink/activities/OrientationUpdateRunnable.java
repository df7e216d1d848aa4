/*
 * Runnable that runs the first orientation update on the main looper, after the first
 * accelerometer reading.
 */
package com.evrebex.liblink.activities;

class OrientationUpdateRunnable implements Runnable {
    final BaseCameraActivity activity;

    OrientationUpdateRunnable(BaseCameraActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateOrientation();
    }
}
