/*
 * Redraws the breath view on every touch event so its pressed shrink shows, and returns false so
 * the view's own touch and click handling still runs.
 */
package com.evrebex.liblink.view.server;

import android.view.MotionEvent;
import android.view.View;

class BreathScanTouchListener implements View.OnTouchListener {

    final BreathScanView breathView;

    BreathScanTouchListener(BreathScanView view) {
        breathView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        breathView.invalidate();
        return false;
    }

}
