/*
 * Runnable that only forwards to the activity's onLinkEstablished().
 */
package com.evrebex.liblink.activities;

class UpdateStateTask implements Runnable {
    final RemoteControlActivity2 activity;

    UpdateStateTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onLinkEstablished();
    }
}
