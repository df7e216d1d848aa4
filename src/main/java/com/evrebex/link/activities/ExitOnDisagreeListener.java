/*
 * Negative button of the startup agreement dialog. It finishes the startup activity, which leaves
 * "access_policy" unset, so the dialog appears again on the next launch.
 */
package com.evrebex.link.activities;

import android.content.DialogInterface;

class ExitOnDisagreeListener implements DialogInterface.OnClickListener {
    final RemoteControlHDStartupActivity activity;

    ExitOnDisagreeListener(RemoteControlHDStartupActivity remoteControlHDStartupActivity) {
        this.activity = remoteControlHDStartupActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
