package com.evrebex.liblink.view.image;

import com.evrebex.liblink.model.FileRecord;

/**
 * Shows an item's upload progress.
 */
class ItemStatusRunnable implements Runnable {
    final MultiImageViewLayout layout;
    final int index;
    final FileRecord record;

    ItemStatusRunnable(MultiImageViewLayout layout, int index, FileRecord record) {
        this.layout = layout;
        this.index = index;
        this.record = record;
    }

    @Override
    public void run() {
        layout.itemViews[index].setCurrentStatus(record.position);
    }
}
