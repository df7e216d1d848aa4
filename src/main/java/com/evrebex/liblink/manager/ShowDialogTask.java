/*
 * Runs on the UI thread via HeartBeatManager.showDialogOnUi. When no dialog is showing, including
 * one that exists but is hidden, it builds a new ConnectFailedDialog with the failure icon, fills
 * it and shows it; a showing dialog is refilled in place, so its text and count update without a
 * second dialog.
 */
package com.evrebex.liblink.manager;

import android.app.Activity;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.notice.ConnectFailedDialog;

class ShowDialogTask implements Runnable {
    final HeartBeatManager manager;
    final Activity activity;
    final boolean accessPointFailure;

    ShowDialogTask(HeartBeatManager manager, Activity activity, boolean accessPointFailure) {
        this.manager = manager;
        this.activity = activity;
        this.accessPointFailure = accessPointFailure;
    }

    public void run() {
        if (this.manager.reconnectDialog == null || !this.manager.reconnectDialog.isShowing()) {
            this.manager.reconnectDialog = new ConnectFailedDialog(this.activity);
            this.manager.reconnectDialog.setIconRes(R.drawable.link_connect_failed_cause_to_unknown);
            this.manager.showReconnectDialog(this.activity, this.accessPointFailure);
            this.manager.reconnectDialog.show();
        } else {
            this.manager.showReconnectDialog(this.activity, this.accessPointFailure);
        }
    }
}
