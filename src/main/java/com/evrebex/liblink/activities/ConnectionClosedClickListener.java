/*
 * Click handler for the connection-closed dialog's OK button: it closes the dialog, then sends the
 * user to the connect screen through the activity's reconnect().
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class ConnectionClosedClickListener implements DialogInterface.OnClickListener {
    final BaseLinkActivity activity;

    ConnectionClosedClickListener(BaseLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.reconnect();
    }
}
