/*
 * Touch handler for the laser-pen hint view. It clears the hint text while a finger is down,
 * restores it on release, and forwards every event to the fragment's mark controller together with
 * penBounds.
 */
package com.evrebex.liblink.courseware.detail;

import android.view.MotionEvent;
import android.view.View;

import com.evrebex.liblink.R;

class PenTouchListener implements View.OnTouchListener {

    private final TurnPageFragment fragment;

    PenTouchListener(TurnPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fragment.penHintView.setText("");
                break;
            case MotionEvent.ACTION_UP:
                fragment.penHintView.setText(R.string.link_mark_cover_laserpen);
                break;
            default:
                break;
        }

        // Relies on PenInitRunnable having set penView and PenBoundsRunnable having set penBounds
        // before the first touch arrives.
        fragment.penView.handleEvent(event, fragment.penBounds);

        // Returning true consumes the whole gesture, so move and up events keep arriving here.
        return true;
    }
}
