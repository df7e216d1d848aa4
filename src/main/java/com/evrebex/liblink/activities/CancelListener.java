/*
 * Cancelling the dialog this listener is attached to also aborts the activity's pending Wi-Fi
 * connect through wifiConnector.cancelConnect().
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final RemoteControlActivity2 activity;

    CancelListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.wifiConnector.cancelConnect();
    }
}
