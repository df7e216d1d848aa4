/*
 * On dismissal clears the manager's reconnectDialog, so the next ShowDialogTask builds a new
 * dialog instead of refilling this one.
 */
package com.evrebex.liblink.manager;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final HeartBeatManager manager;

    DialogDismissListener(HeartBeatManager manager) {
        this.manager = manager;
    }

    public void onDismiss(DialogInterface dialog) {
        this.manager.reconnectDialog = null;
    }
}
