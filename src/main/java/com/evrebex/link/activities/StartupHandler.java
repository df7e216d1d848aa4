/*
 * Handles every message the same way: it leaves for RemoteControlActivity unless the first-start
 * screen is active, where the start button does that instead.
 */
package com.evrebex.link.activities;

import android.os.Handler;
import android.os.Message;

class StartupHandler extends Handler {
    final RemoteControlHDStartupActivity activity;

    StartupHandler(RemoteControlHDStartupActivity remoteControlHDStartupActivity) {
        this.activity = remoteControlHDStartupActivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!this.activity.firstStartActive) {
            this.activity.openRemoteControlActivity();
        }
    }
}
