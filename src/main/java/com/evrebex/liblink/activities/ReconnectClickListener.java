/*
 * Button of the lock dialog that dismisses the dialog and then finishes the settings activity,
 * exactly as ExitClickListener does.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class ReconnectClickListener implements DialogInterface.OnClickListener {
    final LinkSettingsActivity activity;

    ReconnectClickListener(LinkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
