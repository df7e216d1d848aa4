package com.evrebex.liblink.view.image;

import android.graphics.Rect;

/**
 * Records each shown item's on-screen rect, which the medal drag tests against.
 */
class VisibleRectsRunnable implements Runnable {
    final MultiImageViewLayout layout;

    VisibleRectsRunnable(MultiImageViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.itemRects == null) {
            return;
        }
        for (int i = 0; i < layout.itemRects.length; i++) {
            Rect rect = new Rect();
            layout.itemViews[i].getGlobalVisibleRect(rect);
            layout.itemRects[i] = rect;
        }
    }
}
