/*
 * Runnable posted one second after a window focus change; it copies the focus state into
 * sensorEnabled, which gates all accelerometer processing.
 */
package com.evrebex.liblink.activities;

class SetFlagRunnable implements Runnable {

    final BaseCameraActivity activity;

    final boolean enabled;

    SetFlagRunnable(BaseCameraActivity activity, boolean enabled){
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        ((BaseCameraActivity)activity).sensorEnabled = enabled;
    }

}
