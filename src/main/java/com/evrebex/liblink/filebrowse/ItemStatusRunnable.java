/*
 * Carries a status code from BaseFileFragment.setVisibleItemStatus to one visible row and applies
 * it with setCurrentStatus on the UI thread, without interpreting the value.
 */
package com.evrebex.liblink.filebrowse;

import com.evrebex.liblink.view.AbstractUploadView;

class ItemStatusRunnable implements Runnable {

    private final BaseFileFragment fragment;
    private final AbstractUploadView item;
    private final int status;

    ItemStatusRunnable(BaseFileFragment fragment, AbstractUploadView item, int status) {
        this.fragment = fragment;
        this.item = item;
        this.status = status;
    }

    @Override
    public void run() {
        item.setCurrentStatus(status);
    }
}
