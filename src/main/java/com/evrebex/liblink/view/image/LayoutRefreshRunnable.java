package com.evrebex.liblink.view.image;

/**
 * First sizing of the rows after the layout is attached.
 */
class LayoutRefreshRunnable implements Runnable {
    final MultiImageViewLayout layout;

    LayoutRefreshRunnable(MultiImageViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.getHeight() > 0) {
            layout.adjustLayoutHeight();
        }
    }
}
