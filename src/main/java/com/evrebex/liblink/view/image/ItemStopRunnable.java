package com.evrebex.liblink.view.image;

/**
 * Marks an item ready.
 */
class ItemStopRunnable implements Runnable {
    final MultiImageViewLayout layout;
    final int index;

    ItemStopRunnable(MultiImageViewLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void run() {
        layout.itemViews[index].markReady();
    }
}
