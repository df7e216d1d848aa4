package com.evrebex.liblink.view.image;

import com.evrebex.liblink.input.LayoutWatcher;

/**
 * After each layout the item rects are taken again.
 */
class LayoutReadyCallback implements LayoutWatcher.SizeCallback {
    final MultiImageViewLayout layout;

    LayoutReadyCallback(MultiImageViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void bindViews() {
        layout.post(new VisibleRectsRunnable(layout));
    }
}
