/*
 * Watches global layout passes of LayoutWatcher's view and stores the new size in the watcher. It
 * calls bindViews only when the view has a non-zero size that differs from the last one recorded.
 */
package com.evrebex.liblink.input;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final LayoutWatcher watcher;

    final LayoutWatcher.SizeCallback callback;

    LayoutListener(LayoutWatcher watcher, LayoutWatcher.SizeCallback callback) {
        this.watcher = watcher;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // Skips passes before the view has been measured.
        if (watcher.view.getWidth() == 0 || watcher.view.getHeight() == 0) {
            return;
        }
        if (watcher.view.getHeight() == watcher.height && watcher.view.getWidth() == watcher.width) {
            return;
        }
        // With rotation allowed, swapped width and height count as the same size.
        if (watcher.rotated && watcher.view.getHeight() == watcher.width
                && watcher.view.getWidth() == watcher.height) {
            return;
        }
        // Example: with 1080x1920 stored, a new 1920x1080 is ignored when rotated is set;
        // otherwise it is stored here and bindViews runs. The first non-zero size always triggers,
        // since both fields start at 0.
        watcher.width = watcher.view.getWidth();
        watcher.height = watcher.view.getHeight();
        if (callback != null) {
            callback.bindViews();
        }
    }
}
