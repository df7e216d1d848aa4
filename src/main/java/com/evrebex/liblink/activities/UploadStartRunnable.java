/*
 * UI-thread step after the rotated save: closes the dialog and leaves edit mode before uploadPhoto
 * opens the viewer with the saved path.
 */
package com.evrebex.liblink.activities;

class UploadStartRunnable implements Runnable {

    final UploadPathCallback owner;

    UploadStartRunnable(UploadPathCallback owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.dismissProgressDialog();
        owner.activity.exitEditMode();
        owner.activity.uploadPhoto();
    }
}
