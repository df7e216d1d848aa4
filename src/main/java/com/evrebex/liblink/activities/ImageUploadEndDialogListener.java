/*
 * Handles a dialog button press by preparing the image viewer, finishing the activity, then
 * recording an "ImageUploadEnd" event. The pressed button's index is ignored.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

import com.evrebex.liblink.util.EventTracker;

class ImageUploadEndDialogListener implements DialogInterface.OnClickListener {

    final ImageViewerBaseActivity activity;

    ImageUploadEndDialogListener(ImageViewerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.prepareViewer();
        activity.finish();
        EventTracker.onEvent(activity, "ImageUploadEnd");
    }
}
