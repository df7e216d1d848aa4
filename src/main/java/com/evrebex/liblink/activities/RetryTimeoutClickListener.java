/*
 * Click handler for the OK button of the retry-timeout dialog: it dismisses the dialog, then calls
 * reconnect() on the activity that built it.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class RetryTimeoutClickListener implements DialogInterface.OnClickListener {
    final BaseLinkActivity activity;

    RetryTimeoutClickListener(BaseLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.reconnect();
    }
}
