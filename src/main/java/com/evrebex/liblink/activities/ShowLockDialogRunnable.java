/*
 * Shows the lock dialog on the UI thread after a refresh callback.
 */
package com.evrebex.liblink.activities;

class ShowLockDialogRunnable implements Runnable {
    final LinkSettingsActivity activity;

    ShowLockDialogRunnable(LinkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Any connection-closed dialog is dismissed first, so the lock dialog replaces it instead
        // of stacking.
        if (activity.connectionDialog != null && activity.connectionDialog.isShowing()) {
            activity.connectionDialog.dismiss();
        }
        // A new lock dialog is built only if none is showing.
        if (activity.lockDialog == null || !activity.lockDialog.isShowing()) {
            activity.showConnectionLostDialog();
        }
    }
}
