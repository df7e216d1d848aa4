package com.evrebex.liblink.activities;

import android.view.View;

class PasswordConfirmListener implements View.OnClickListener {
    final ValidatePasswordDialog dialog;

    PasswordConfirmListener(ValidatePasswordDialog pdialog) {
        dialog = pdialog;
    }

    @Override
    public void onClick(View v) {
        dialog.activity.password = dialog.getInputText();
        // A typed password is not yet accepted, and the checkbox state is stored as the remember
        // choice.
        dialog.activity.passwordAccepted = false;
        dialog.activity.rememberPassword = dialog.isChecked();
        dialog.cancel();
        dialog.activity.showValidateDialog();
        // The dialog is cancelled and the validate dialog shown before reconnecting with the new
        // password.
        dialog.activity.connectToUser();
    }
}
