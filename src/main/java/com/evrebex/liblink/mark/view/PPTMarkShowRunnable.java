/*
 * Makes the PPT mark view visible and moves its paint view to the view's current page, animated or
 * not. On servers below the 30D threshold it first clears everything and drops back to magnify. In
 * that case the brush is not selected again at the end.
 */
package com.evrebex.liblink.mark.view;

import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.event.GestureEvent;
import com.evrebex.liblink.view.shape.ShapeType;

import de.greenrobot.event.EventBus;

/**
 * Shows the mark view. On low server versions it first clears and resets to
 * magnify mode.
 */
class PPTMarkShowRunnable implements Runnable {
    final PPTMarkView markView;

    final boolean animate;

    PPTMarkShowRunnable(PPTMarkView markView, boolean animate) {
        this.markView = markView;
        this.animate = animate;
    }

    @Override
    public void run() {
        if (RemoteControlBaseApplication.sIsLowServerVersionLowerThan30D) {
            markView.clearAll();
            markView.resetToMagnify();
        }
        markView.setVisibility(View.VISIBLE);

        // The page is read from markView.currentPage when the runnable runs, not when it was
        // built.
        markView.paintView.setCurrentPage(markView.currentPage, animate);
        EventBus.getDefault().post(GestureEvent.TOUCH_UP);

        // Selects the brush again so an annotation mode still active after showing keeps drawing
        // strokes.
        if (markView.isAnnotationMode()) {
            markView.paintView.setToolType(ShapeType.BRUSH);
        }
    }
}
