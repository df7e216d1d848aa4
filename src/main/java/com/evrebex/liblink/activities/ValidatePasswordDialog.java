/*
 * Password prompt bound to RemoteControlActivity2. Its confirm and cancel buttons use listeners
 * that write back into the activity, and the remember checkbox starts from
 * activity.rememberPassword.
 */
package com.evrebex.liblink.activities;

import android.content.Context;

import com.evrebex.liblink.R;
import com.evrebex.liblink.dialog.PasswordDialog;

class ValidatePasswordDialog extends PasswordDialog {
    final RemoteControlActivity2 activity;

    ValidatePasswordDialog(RemoteControlActivity2 activity, Context context, String password, int type) {
        super(context, password, type);
        this.activity = activity;
    }

    @Override
    protected void init() {
        super.init();
        setConfirmButton(R.string.link_main_server_validate_password_sure, new PasswordConfirmListener(this));

        setCancelButton(R.string.link_main_server_validate_password_cancel, new PasswordCancelListener(this));

        setChecked(activity.rememberPassword);
    }
}
