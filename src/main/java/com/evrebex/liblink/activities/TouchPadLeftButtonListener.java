/*
 * Maps touches on the left button to a remote press. Pressing down darkens the button and sends
 * press-down; lifting sends press-up and restores the normal colour.
 */
package com.evrebex.liblink.activities;

import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.EventTracker;

class TouchPadLeftButtonListener implements View.OnTouchListener {

    final TouchPadActivity activity;

    TouchPadLeftButtonListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EventTracker.onEvent(activity, "TouchPadActivity", "左键");
                activity.leftButton.setBackgroundResource(R.color.black);
                activity.touchCommandSender.sendPressDown();
                break;
            case MotionEvent.ACTION_UP:
                activity.touchCommandSender.sendPressUp();
                activity.leftButton.setBackgroundResource(R.color.touchpad_button_bg_normal);
                break;
            default:
        }
        // Returning true for every action keeps the gesture's later events coming to this
        // listener. Actions other than down and up, such as move or cancel, change nothing.
        return true;
    }
}
