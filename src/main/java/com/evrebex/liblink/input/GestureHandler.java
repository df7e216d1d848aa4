/*
 * Turns raw touch events into gesture callbacks by feeding them to a GestureDetectorCompat whose
 * listener is a GestureListener. The caller must pass each MotionEvent to handleTouch, and the
 * listener reads tapToNext and the optional Blocker when deciding whether to post events.
 */
package com.evrebex.liblink.input;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler {

    public interface Blocker {

        boolean isBlocked();
    }

    private GestureDetectorCompat detector;

    private GestureDetector.SimpleOnGestureListener listener;

    public GestureHandler(Context ctx, Blocker blocker) {
        this.listener = new GestureListener(this, blocker);
        this.detector = new GestureDetectorCompat(ctx, this.listener);
    }

    /**
     * Read by GestureListener on each single tap; it stays false until setTapToNext(true).
     */
    boolean tapToNext;

    public void setTapToNext(boolean enabled) {
        this.tapToNext = enabled;
    }

    public void handleTouch(MotionEvent event) {
        this.detector.onTouchEvent(event);
    }
}
