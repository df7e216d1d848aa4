/*
 * Dialog button handler that closes the dialog and then restarts playback through the presentation
 * activity, whichever button was pressed.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final CourseWarePresentationActivity activity;

    RetryDialogListener(CourseWarePresentationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.restartPlay();
    }

}
