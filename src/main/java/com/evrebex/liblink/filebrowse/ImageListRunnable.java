/*
 * UI-thread step after LoadImagesTask that rebuilds the image grid from the freshly loaded
 * fileList.
 */
package com.evrebex.liblink.filebrowse;

class ImageListRunnable implements Runnable {

    private final ImageFragment.LoadImagesTask task;

    ImageListRunnable(ImageFragment.LoadImagesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.refreshGrid();
    }
}
