package com.evrebex.liblink.activities;

import com.evrebex.liblink.view.camera.UploadProgressCallback;

/**
 * A screen that reports the camera upload progress to a CameraUploadProgressView.
 */
public interface UploadProgressHost {
    void setUploadProgressCallback(UploadProgressCallback callback);
}
