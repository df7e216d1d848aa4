package com.evrebex.liblink.view.image;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the medal layer beside the medals leaves medal editing.
 */
class LayoutTouchListener implements View.OnTouchListener {
    final MultiImageViewLayout layout;

    LayoutTouchListener(MultiImageViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            layout.exitEditMode();
        }
        return true;
    }
}
