/*
 * Logs a TouchPadActivity event, opens RemoteTextInputActivity and then dismisses the popup
 * window. The touch pad activity is not finished, so it remains underneath.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class TouchPadKeyboardListener implements View.OnClickListener {

    final TouchPadActivity activity;

    TouchPadKeyboardListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventTracker.onEvent(activity, "TouchPadActivity", "键盘");
        activity.startActivity(new Intent(activity, RemoteTextInputActivity.class));
        activity.popupWindow.dismiss();
    }
}
