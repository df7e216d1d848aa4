/*
 * Posts navigation events to the default EventBus. A single tap posts TAP_TO_NEXT when the
 * handler's tapToNext flag is on, and a mostly horizontal fling posts FLING_NEXT or FLING_PREVIEW.
 * A non-null Blocker that reports blocked suppresses both.
 */
package com.evrebex.liblink.input;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrebex.liblink.event.GestureEvent;

import de.greenrobot.event.EventBus;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final GestureHandler handler;

    final GestureHandler.Blocker blocker;

    GestureListener(GestureHandler handler, GestureHandler.Blocker blocker) {
        this.handler = handler;
        this.blocker = blocker;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (blocker != null && blocker.isBlocked()) {
            return super.onSingleTapUp(event);
        }
        if (handler.tapToNext) {
            EventBus.getDefault().post(GestureEvent.TAP_TO_NEXT);
        }
        return super.onSingleTapUp(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (this.blocker != null && this.blocker.isBlocked()) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        // Missing start or end events are consumed without posting anything.
        if (e1 == null || e2 == null) {
            return true;
        }
        // Start minus end, so a leftward swipe gives a positive deltaX. For example, x from 500 to
        // 200 with y from 300 to 320 gives deltaX 300 and deltaY -20, which posts FLING_NEXT.
        float deltaX = e1.getX() - e2.getX();
        float deltaY = e1.getY() - e2.getY();
        // Vertical or exactly diagonal flings post nothing.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (deltaX > 0.0f) {
                EventBus.getDefault().post(GestureEvent.FLING_NEXT);
            } else {
                EventBus.getDefault().post(GestureEvent.FLING_PREVIEW);
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
