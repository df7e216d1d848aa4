/*
 * Button handler for the storage-full dialog. It closes the dialog, clears old files through
 * CacheCleaner, then shows the camera-space toast. The toast uses the application context, so it
 * does not hold a reference to the activity.
 */
package com.evrebex.link.activities;

import android.content.DialogInterface;

import com.evrebex.liblink.manager.CacheCleaner;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.link.R;

class StorageFullClickListener implements DialogInterface.OnClickListener {
    final NewCameraActivity activity;

    StorageFullClickListener(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        CacheCleaner.clearOldFiles();
        ToastHelper.showToast(this.activity.getApplicationContext(), this.activity.getString(R.string.link_camera_space_over));
    }
}
