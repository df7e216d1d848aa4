/*
 * Logs a TouchPadActivity event, sends the activity's first shortcut and then dismisses the popup
 * window.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class TouchPadCloseWindowListener implements View.OnClickListener {

    final TouchPadActivity activity;

    TouchPadCloseWindowListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventTracker.onEvent(activity, "TouchPadActivity", "关闭窗口");
        activity.sendShortcutOne();
        activity.popupWindow.dismiss();
    }
}
