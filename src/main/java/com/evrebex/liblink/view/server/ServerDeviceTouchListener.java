/*
 * Swallows every touch on the view it is attached to: returning true marks the event as consumed,
 * so the view's own onTouchEvent handling is skipped.
 */
package com.evrebex.liblink.view.server;

import android.view.MotionEvent;
import android.view.View;

class ServerDeviceTouchListener implements View.OnTouchListener {
    final ServerDeviceView serverDeviceView;

    ServerDeviceTouchListener(final ServerDeviceView serverDeviceView) {
        this.serverDeviceView = serverDeviceView;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return true;
    }
}
