/*
 * Dialog button handler that only cancels the dialog it belongs to; the stored camera activity is
 * not used.
 */
package com.evrebex.link.activities;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final NewCameraActivity activity;

    CancelDialogListener(NewCameraActivity newCameraActivity) {
        this.activity = newCameraActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
