/*
 * Cancel button of the password dialog. It closes this dialog, also cancels the activity's
 * validate dialog, and clears connecting so that onDeviceAdded can start a new attempt.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class PasswordCancelListener implements View.OnClickListener {
    final ValidatePasswordDialog dialog;

    PasswordCancelListener(ValidatePasswordDialog pdialog) {
        dialog = pdialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        dialog.activity.validateDialog.cancel();
        dialog.activity.connecting = false;
    }
}
