/*
 * Cancels the owning CommDialog when the back key is reported; it returns false for every key, so
 * the event still reaches the dialog's default key handling.
 */
package com.evrebex.liblink.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CommDialogKeyListener implements DialogInterface.OnKeyListener {
    final CommDialog dialog;

    CommDialogKeyListener(final CommDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.dialog.cancel();
        }
        return false;
    }
}
