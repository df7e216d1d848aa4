/*
 * Shows a toast on whichever thread runs it, passing the stored index as the resource argument to
 * ToastHelper.showToastRes.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.view.ToastHelper;

class ImageUploadViewRunnable implements Runnable {

    final ImageViewerBaseActivity activity;

    final int index;

    ImageUploadViewRunnable(ImageViewerBaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        ToastHelper.showToastRes(activity, index);
    }
}
