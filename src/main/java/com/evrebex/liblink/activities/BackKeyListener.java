/*
 * Handles the Back key on the connection dialog. It cancels the validate dialog, clears the
 * selected user under the activity's lock and ends the connecting state.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final RemoteControlActivity2 activity;

    BackKeyListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.validateDialog.cancel();
            synchronized (activity) {
                activity.currentUser = null;
            }
            activity.connecting = false;
        }
        // Returning false leaves the key unconsumed, so the dialog's default Back handling still
        // runs after this cleanup.
        return false;
    }
}
