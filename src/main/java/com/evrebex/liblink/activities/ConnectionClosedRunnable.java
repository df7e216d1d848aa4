/*
 * Runs on the UI thread after a connection-closed text callback and decides whether the settings
 * screen shows the connection-closed dialog, and with which message.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.model.RemoteDevice;

class ConnectionClosedRunnable implements Runnable {
    final LinkSettingsActivity activity;
    final String message;
    final int type;

    ConnectionClosedRunnable(LinkSettingsActivity activity, String message, int type) {
        this.activity = activity;
        this.message = message;
        this.type = type;
    }

    @Override
    public void run() {
        RemoteDevice localDevice = RemoteControlBaseApplication.getApp().getUserInfo();
        // The dialog is skipped only when the message equals the local device's location; a null
        // local device or a null message always leads on to the dialog.
        if (localDevice == null || message == null || !message.equals(localDevice.location)) {
            String displayedMessage = activity.getString(R.string.link_main_screen_connection_close_passive);
            // Type 1 picks the grab wording; every other type keeps the passive wording.
            if (type == 1) {
                displayedMessage = activity.getString(R.string.link_main_screen_connection_close_grab);
            }
            // Prevents stacking a second closed dialog over one that is already showing.
            if (activity.connectionDialog == null || !activity.connectionDialog.isShowing()) {
                activity.showConnectionClosed(displayedMessage);
            }
        }
    }
}
