/*
 * Builds and shows, on the given activity, an alert that offers to reconnect the mirroring session
 * or cancel it. ScreenMirroringManager posts it with runOnUiThread, ReconnectClickListener handles
 * the reconnect button, and cancel has no listener, so it only closes the dialog.
 */
package com.evrebex.liblink.manager.mirror;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.evrebex.liblink.R;

class DisconnectDialogRunnable implements Runnable {

    final ScreenMirroringManager manager;
    final Activity activity;

    DisconnectDialogRunnable(ScreenMirroringManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Alert).setTitle(R.string.link_screen_mirroring_disconnect)
                .setPositiveButton(R.string.link_screen_mirroring_reconnect, new ReconnectClickListener(this)).setNegativeButton(R.string.link_common_cancel, null).create().show();
    }
}
