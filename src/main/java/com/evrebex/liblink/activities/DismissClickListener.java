/*
 * Confirm-button handler for showUnknownFailureDialog that only dismisses the activity's shared
 * connectFailDialog.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final RemoteControlActivity2 activity;

    DismissClickListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        activity.connectFailDialog.dismiss();
    }
}
