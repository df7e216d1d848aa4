/*
 * Clears the activity's wifiTurnOnDialog reference when that dialog is dismissed, so the field
 * does not keep pointing at a closed dialog.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final RemoteControlActivity2 activity;

    DialogDismissListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.wifiTurnOnDialog = null;
    }
}
