/*
 * One-shot pre-draw listener: on the first pre-draw pass it unregisters itself, calls setupMatrix
 * on the view and returns false to cancel that frame's draw.
 */
package com.evrebex.liblink.view;

import android.view.ViewTreeObserver;

class RoundStatusPreDrawEnd implements ViewTreeObserver.OnPreDrawListener {
    RoundStatusPreDrawEnd(RoundUploadStatusView view) {
        this.view = view;
    }

    final RoundUploadStatusView view;

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        view.setupMatrix();
        return false;
    }
}
