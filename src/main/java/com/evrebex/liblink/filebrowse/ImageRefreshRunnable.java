/*
 * On the UI thread, applies the fragment's current selection to the grid adapter if one exists
 * yet, then refreshes the upload and preview buttons.
 */
package com.evrebex.liblink.filebrowse;

class ImageRefreshRunnable implements Runnable {

    private final ImageFragment fragment;

    ImageRefreshRunnable(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.setUploadedPaths(fragment.selectedFiles);
        }
        fragment.updateUploadState();
    }
}
