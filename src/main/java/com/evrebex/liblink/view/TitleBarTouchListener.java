/*
 * Forwards each touch on the back text button to TitleBar's gestureDetector and returns false, so
 * the view still handles the touch and its clicks.
 */
package com.evrebex.liblink.view;

import android.view.MotionEvent;
import android.view.View;

class TitleBarTouchListener implements View.OnTouchListener {
    TitleBarTouchListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    final TitleBar titleBar;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        titleBar.gestureDetector.onTouchEvent(event);
        return false;
    }
}
