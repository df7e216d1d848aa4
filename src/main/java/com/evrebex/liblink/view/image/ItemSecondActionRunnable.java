package com.evrebex.liblink.view.image;

/**
 * An item whose upload failed or stopped shows as paused.
 */
class ItemSecondActionRunnable implements Runnable {
    final MultiImageViewLayout layout;
    final int index;

    ItemSecondActionRunnable(MultiImageViewLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void run() {
        layout.itemViews[index].pauseLoading();
    }
}
