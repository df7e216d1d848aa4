/*
 * Works like the left button listener, but pressing down sends a long press instead of press-down;
 * lifting sends the same press-up and restores the colour.
 */
package com.evrebex.liblink.activities;

import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.EventTracker;

class TouchPadRightButtonListener implements View.OnTouchListener {

    final TouchPadActivity activity;

    TouchPadRightButtonListener(TouchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EventTracker.onEvent(activity, "TouchPadActivity", "右键");
                activity.rightButton.setBackgroundResource(R.color.black);
                activity.touchCommandSender.sendLongPress();
                break;
            case MotionEvent.ACTION_UP:
                activity.touchCommandSender.sendPressUp();
                activity.rightButton.setBackgroundResource(R.color.touchpad_button_bg_normal);
                break;
            default:
        }
        // Consuming every event keeps the up event that ends the long press coming here. A cancel
        // leaves the button dark and sends no press-up.
        return true;
    }
}
