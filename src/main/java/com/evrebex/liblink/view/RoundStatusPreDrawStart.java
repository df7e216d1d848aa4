/*
 * One-shot pre-draw listener: on the first pre-draw pass it unregisters itself, calls showPaused
 * on the view and returns false to cancel that frame's draw.
 */
package com.evrebex.liblink.view;

import android.view.ViewTreeObserver;

class RoundStatusPreDrawStart implements ViewTreeObserver.OnPreDrawListener{
    RoundStatusPreDrawStart(RoundUploadStatusView view) {
        this.view = view;
    }

    final RoundUploadStatusView view;

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        view.showPaused();
        return false;
    }
}
