package com.evrebex.liblink.view;

import com.evrebex.liblink.manager.Style;

/**
 * Applies a style to a floating tool bar on the UI thread.
 */
class ApplyStyleRunnable implements Runnable {
    final RemoteScreenFloatLayout layout;
    final Style style;

    ApplyStyleRunnable(RemoteScreenFloatLayout layout, Style style) {
        this.layout = layout;
        this.style = style;
    }

    @Override
    public void run() {
        layout.topBarDrawable.setColor(style.gripColor);
    }
}
