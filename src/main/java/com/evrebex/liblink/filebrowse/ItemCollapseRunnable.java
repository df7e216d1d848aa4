/*
 * Calls resetToDone on one list row from the UI thread; BaseFileFragment.resetVisibleItem queues
 * it for the first visible row that matches a file.
 */
package com.evrebex.liblink.filebrowse;

import com.evrebex.liblink.view.AbstractUploadView;

class ItemCollapseRunnable implements Runnable {

    private final BaseFileFragment fragment;
    private final AbstractUploadView item;

    ItemCollapseRunnable(BaseFileFragment fragment, AbstractUploadView item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        item.resetToDone();
    }
}
