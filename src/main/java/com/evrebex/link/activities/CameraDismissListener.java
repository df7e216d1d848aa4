/*
 * When a NewCameraActivity dialog is dismissed, this stops the activity's progress dialog if there
 * is one and clears the field, so a later dismissal finds null and does nothing.
 */
package com.evrebex.link.activities;

import android.content.DialogInterface;

class CameraDismissListener implements DialogInterface.OnDismissListener {
    final NewCameraActivity activity;

    CameraDismissListener(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.stopProgress();
        }
        this.activity.progressDialog = null;
    }
}
