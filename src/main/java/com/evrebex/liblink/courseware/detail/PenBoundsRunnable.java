/*
 * Runnable posted on the hint view so that, after layout, the fragment's pen bounds become a
 * rectangle at origin zero matching that view's measured size.
 */
package com.evrebex.liblink.courseware.detail;

import android.graphics.RectF;

class PenBoundsRunnable implements Runnable {

    private final TurnPageFragment fragment;

    PenBoundsRunnable(TurnPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.penBounds = new RectF(0, 0, fragment.penHintView.getWidth(),
                fragment.penHintView.getHeight());
    }
}
