/*
 * Mirrors a button's pressed look onto the PageTurnDrawable stored in its tag. Down presses it,
 * and moving outside the view's own bounds, up, outside or cancel release it. It never consumes
 * the event, so the button's normal click handling still runs.
 */
package com.evrebex.liblink.courseware.detail;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.drawable.PageTurnDrawable;

class PressStateTouchListener implements View.OnTouchListener {

    private final TurnPageFragment fragment;

    PressStateTouchListener(TurnPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds are in the view's local coordinates, matching event getX and getY. For example,
        // on a 200 by 80 button a move to x 250 falls outside and unpresses the drawable.
        Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
        // Views without a PageTurnDrawable tag are ignored and the event passes on untouched.
        if (v.getTag() == null || !(v.getTag() instanceof PageTurnDrawable)) {
            return false;
        }
        PageTurnDrawable drawable = (PageTurnDrawable) v.getTag();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawable.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!rect.contains((int) event.getX(), (int) event.getY())) {
                    drawable.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                drawable.setPressed(false);
                break;
            default:
                break;
        }
        return false;
    }
}
