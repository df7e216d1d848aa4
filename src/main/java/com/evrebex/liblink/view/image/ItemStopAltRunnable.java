package com.evrebex.liblink.view.image;

/**
 * An uploaded item completes its progress ring.
 */
class ItemStopAltRunnable implements Runnable {
    final MultiImageViewLayout layout;
    final int index;

    ItemStopAltRunnable(MultiImageViewLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void run() {
        layout.itemViews[index].startLoading();
    }
}
