/*
 * Dialog button handler that stores the offered server's versionCode as the ignored version in
 * UpdateChecker. ServerStateListener then skips update prompts for exactly that version.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;

import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.model.ServerInfo;

/**
 * 点击后忽略当前版本
 */
class ForgetDeviceListener implements DialogInterface.OnClickListener {
    final RemoteControlActivity2 activity;
    final ServerInfo device;

    ForgetDeviceListener(RemoteControlActivity2 activity, ServerInfo info) {
        this.activity = activity;
        device = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateChecker.getInstance(activity).setIgnoredVersion(device.versionCode);
        dialog.dismiss();
    }
}
