/*
 * Click handler for the connect-fail dialog that closes that dialog and then opens
 * ConnectPromptActivity.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.View;

/**
 * “如何连接”的点击事件
 */
class ConnectPromptListener implements View.OnClickListener {
    final RemoteControlActivity2 activity;

    ConnectPromptListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.connectFailDialog.dismiss();
        activity.startActivity(new Intent(activity, ConnectPromptActivity.class));
    }
}
