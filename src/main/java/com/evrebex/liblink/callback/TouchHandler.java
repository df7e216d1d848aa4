/*
 * Touch listener base that passes chosen events to the subclass's handleTouch and, while unlocked,
 * on to an anchor view. configure sets the lock and anchor; setConsumeTouch decides whether a
 * locked handler still sees every event.
 */
package com.evrebex.liblink.callback;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 触摸事件
 */
public abstract class TouchHandler implements View.OnTouchListener {
    private View anchorView;
    private AtomicBoolean touchLocked = new AtomicBoolean(false);
    private boolean consumeTouches;

    public void configure(boolean locked, View anchor) {
        touchLocked.set(locked);
        anchorView = anchor;
    }

    public void setConsumeTouch(boolean flag) {
        consumeTouches = flag;
    }

    public abstract void handleTouch(MotionEvent event);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getAction() keeps pointer index bits, so a second finger reads as ACTION_POINTER_2_DOWN
        // while a third matches neither check; moves reach handleTouch only when locked and not
        // consuming.
        if ((event.getAction() == MotionEvent.ACTION_UP)
                || (event.getAction() == MotionEvent.ACTION_DOWN)
                || (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
                || (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
                || ((touchLocked.get()) && (!consumeTouches))) {
            handleTouch(event);
        }

        if ((!touchLocked.get()) && (null != anchorView)) {
            anchorView.onTouchEvent(event);
        }
        return true;
    }
}
