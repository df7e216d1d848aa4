/*
 * Positive button of the connection-closed dialog: it dismisses the dialog and then finishes the
 * settings activity, so OK always leaves the screen.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final LinkSettingsActivity activity;

    ExitClickListener(LinkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
