/*
 * A touch mode: handles events, is told when it becomes active, resets.
 */
package com.evrebex.liblink.view.status;

import android.view.MotionEvent;

public interface Status {
    boolean onTouchEvent(final MotionEvent event);

    void onEnter(Status lastStatus);

    void reset();
}
