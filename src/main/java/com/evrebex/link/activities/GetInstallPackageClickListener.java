/*
 * Logs a tracking event under the RemoteControlActivity tag with the Chinese label for "get
 * installation package", then opens the activity's help dialog.
 */
package com.evrebex.link.activities;

import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class GetInstallPackageClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    GetInstallPackageClickListener(RemoteControlActivity remoteControlActivity) {
        this.activity = remoteControlActivity;
    }

    @Override
    public void onClick(View v) {
        EventTracker.onEvent(this.activity, "RemoteControlActivity", "获取安装包");
        this.activity.showHelpDialog();
    }
}
