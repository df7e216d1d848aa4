/*
 * Logs a TouchPadActivity event, then returns the remote side to its desktop. With the old-server
 * flag it sends the show-desktop keys; otherwise it sends the returnToDesktop command. The popup
 * is dismissed in both cases.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.util.EventTracker;

class TouchPadReturnDesktopListener implements View.OnClickListener {

    final TouchPadActivity activity;

    TouchPadReturnDesktopListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventTracker.onEvent(activity, "TouchPadActivity", "返回桌面");
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30C) {
            activity.sendShowDesktopKeys();
        } else {
            activity.remoteInputSender.returnToDesktop();
        }
        activity.popupWindow.dismiss();
    }
}
