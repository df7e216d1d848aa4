/*
 * Dialog button handler that closes the dialog and then has the presentation activity leave the
 * presentation, whichever button was pressed.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final CourseWarePresentationActivity activity;

    ExitDialogListener(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.exitPresentation();
    }

}
