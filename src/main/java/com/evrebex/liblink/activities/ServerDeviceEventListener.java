/*
 * Reacts to the server device list. Choosing a device starts a connection attempt, and clearing
 * the list restarts refreshGate.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.model.RemoteDevice;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.server.ServerDeviceView;

class ServerDeviceEventListener implements ServerDeviceView.ServerDeviceEventListener {
    final RemoteControlActivity2 activity;

    ServerDeviceEventListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceAdded(final RemoteDevice user) {
        activity.refreshGate.reset();
        // Only one attempt runs at a time, so while connecting is set a tap is just tracked. The
        // user's ipAddress serves as the password, or an empty string when it is null. Message 3
        // is posted to timeoutHandler after 5 s.
        if (!activity.connecting) {
            activity.connectStartTime = System.currentTimeMillis();
            activity.showValidateDialog();
            activity.passwordAccepted = true;
            activity.currentUser = user;
            activity.password = "";
            if (user.ipAddress != null) {
                activity.password = user.ipAddress;
            }
            activity.connectToUser();
            activity.timeoutHandler.sendEmptyMessageDelayed(3, 5 * 1000);
        }
        EventTracker.onEvent(activity, "RemoteControlActivity", "选择设备连接");
    }

    @Override
    public void onCleared() {
        activity.refreshGate.start2();
        EventTracker.onEvent(activity, "RemoteControlActivity", "下拉刷新");
    }
}
