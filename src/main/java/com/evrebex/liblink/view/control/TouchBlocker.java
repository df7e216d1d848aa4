/*
 * Consumes every touch on the view it is attached to, so touches stop there and never reach views
 * beneath.
 */
package com.evrebex.liblink.view.control;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {
    final RemoteScreenView owner;

    TouchBlocker(RemoteScreenView remoteScreenView) {
        owner = remoteScreenView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
