/*
 * Click handler for the screen-lock dialog's button: it dismisses the dialog and then calls the
 * activity's reconnect() to reopen the connect screen.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

class LockScreenClickListener implements DialogInterface.OnClickListener {
    final BaseLinkActivity activity;

    LockScreenClickListener(BaseLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.reconnect();
    }
}
