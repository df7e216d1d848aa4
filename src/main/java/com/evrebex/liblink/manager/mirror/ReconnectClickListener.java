/*
 * Handles the reconnect button of the disconnect alert. It closes the dialog, then starts the
 * activity class that the application maps to a string resource, using the
 * DisconnectDialogRunnable's activity as the context.
 */
package com.evrebex.liblink.manager.mirror;

import android.content.DialogInterface;
import android.content.Intent;

import com.evrebex.liblink.R;
import com.evrebex.liblink.RemoteControlBaseApplication;

class ReconnectClickListener implements DialogInterface.OnClickListener {

    final DisconnectDialogRunnable dialogRunnable;

    ReconnectClickListener(DisconnectDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogRunnable.activity.startActivity(new Intent(dialogRunnable.activity, RemoteControlBaseApplication.getApp().getActivityClass(dialogRunnable.activity.getString(R.string.link_phone_screen_projection_action))));
    }
}
