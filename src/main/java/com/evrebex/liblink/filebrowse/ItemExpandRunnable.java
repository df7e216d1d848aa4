/*
 * Calls markFinished on one visible list row from the UI thread;
 * BaseFileFragment.updateVisibleItem queues it once a row matches the file name.
 */
package com.evrebex.liblink.filebrowse;

import com.evrebex.liblink.view.AbstractUploadView;

class ItemExpandRunnable implements Runnable {

    private final BaseFileFragment fragment;
    private final AbstractUploadView item;

    ItemExpandRunnable(BaseFileFragment fragment, AbstractUploadView item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        item.markFinished();
    }
}
