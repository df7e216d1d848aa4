/*
 * Key listener for the password dialog that onValidateSucceed opens. Enter copies the typed
 * password and the remember checkbox into the activity, cancels the dialog, shows the wait dialog
 * and connects again. Back only clears the activity's connecting flag.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PasswordKeyListener implements DialogInterface.OnKeyListener {
    final RemoteControlActivity2 activity;
    final com.evrebex.liblink.dialog.PasswordDialog dialog;

    PasswordKeyListener(RemoteControlActivity2 activity, com.evrebex.liblink.dialog.PasswordDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.password = dialog.getInputText();
            // Cleared so that if the typed password is rejected, onInvalidPassword shows the
            // invalid-password toast.
            activity.passwordAccepted = false;
            activity.rememberPassword = dialog.isChecked();
            dialogInterface.cancel();
            activity.showValidateDialog();
            activity.connectToUser();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.connecting = false;
        }
        // Returns false in every case, so the dialog still runs its own handling for the key.
        return false;
    }


}
