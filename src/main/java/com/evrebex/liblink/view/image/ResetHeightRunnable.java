package com.evrebex.liblink.view.image;

/**
 * Sizes the rows once the layout has its height.
 */
class ResetHeightRunnable implements Runnable {
    final MultiImageViewLayout layout;

    ResetHeightRunnable(MultiImageViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.adjustLayoutHeight();
    }
}
