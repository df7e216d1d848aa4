/*
 * Continues an upload after CropManager saves the rotated image. It stores the saved path as the
 * activity's photo path and rebuilds the camera folder listing with that file. It then moves to
 * the UI thread to close the dialog, leave edit mode and upload.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.manager.CropManager;
import com.evrebex.liblink.util.LinkFileManager;
import com.evrebex.liblink.util.PathConfig;

class UploadPathCallback implements CropManager.SaveCallback {

    final BaseCameraActivity activity;

    UploadPathCallback(BaseCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(String path) {
        activity.photoPath = path;
        LinkFileManager.getInstance().clearLists();
        LinkFileManager.scanFolder(PathConfig.CAMERA_DIR, activity);
        LinkFileManager.getInstance().addFile(activity.photoPath);
        activity.runOnUiThread(new UploadStartRunnable(this));
    }
}
