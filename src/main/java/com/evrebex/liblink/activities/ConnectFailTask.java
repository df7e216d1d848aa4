/*
 * Runs when an access-point connection fails. It closes whichever of the wait and validate dialogs
 * is showing, logs and tracks the failure, clears the current user and lets the activity react
 * through checkConnectFailure().
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.util.EventTracker;
import com.renvivex.log.loglib.LogUtil;

class ConnectFailTask implements Runnable {
    final RemoteControlActivity2 activity;

    ConnectFailTask(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtil.debug("RemoteControlActivity", "accessPoint connect fail");

        if (activity.connectWaitDialog != null && activity.connectWaitDialog.isShowing()) {
            activity.connectWaitDialog.dismiss();
        }
        if (activity.validateDialog != null && activity.validateDialog.isShowing()) {
            activity.validateDialog.dismiss();
        }
        EventTracker.onEvent(activity, "RemoteControlActivity", "Connect AccessPoint Fail");
        // currentUser is cleared inside the activity's monitor, in the same way as the other tasks
        // that reset it.
        synchronized (activity) {
            activity.currentUser = null;
        }
        activity.checkConnectFailure();
        activity.connecting = false;
    }
}
