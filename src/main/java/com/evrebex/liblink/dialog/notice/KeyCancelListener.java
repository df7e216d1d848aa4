/*
 * Cancels the dialog on the back key, keycode 4, but returns false so the event is not consumed
 * and the dialog's own back handling still runs.
 */
package com.evrebex.liblink.dialog.notice;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyCancelListener implements DialogInterface.OnKeyListener {
    final ConnectFailedDialog dialog;

    KeyCancelListener(ConnectFailedDialog connectFailedDialog) {
        this.dialog = connectFailedDialog;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (4 == keyCode) {
            this.dialog.cancel();
            return false;
        }
        return false;
    }
}
