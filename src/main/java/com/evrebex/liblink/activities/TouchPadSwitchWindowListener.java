/*
 * Logs a TouchPadActivity event, sends a switch-window command through the activity's remote input
 * sender and then dismisses the popup window.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class TouchPadSwitchWindowListener implements View.OnClickListener {

    final TouchPadActivity activity;

    TouchPadSwitchWindowListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventTracker.onEvent(activity, "TouchPadActivity", "切换窗口");
        activity.remoteInputSender.sendSwitchWindow();
        activity.popupWindow.dismiss();
    }
}
