package com.evrebex.liblink.view.camera;

/**
 * Handed by CameraUploadProgressView to its UploadProgressHost; no host calls it yet.
 */
public class UploadProgressCallback {
    final CameraUploadProgressView view;

    UploadProgressCallback(CameraUploadProgressView view) {
        this.view = view;
    }
}
