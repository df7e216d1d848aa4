/*
 * Sets the breath view's circle radius and center from its size once it has been laid out with a
 * non-zero height, then redraws. On API 16 and above it unregisters itself after that first use;
 * below API 16 it stays registered and recomputes on each layout.
 */
package com.evrebex.liblink.view.server;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

class BreathScanLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BreathScanView breathView;

    BreathScanLayoutListener(BreathScanView view) {
        breathView = view;
    }

    @TargetApi(16)
    @Override
    public void onGlobalLayout() {
        if (breathView.getHeight() != 0) {
            if (Build.VERSION.SDK_INT >= 16) {
                breathView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(
                                this);
            }
            // The values come from integer division, so a 200x120 view gives radius 60 and center
            // (100, 60).
            breathView.radius = breathView.getHeight() / 2;
            breathView.centerX = breathView.getWidth() / 2;
            breathView.centerY = breathView.getHeight() / 2;

            breathView.invalidate();
        }
    }

}
