/*
 * Positive button of the startup agreement dialog. It stores acceptance under "access_policy", so
 * StartupCheckThread skips the dialog on later launches, and sends message 0 so StartupHandler can
 * move on.
 */
package com.evrebex.link.activities;

import android.content.DialogInterface;

import com.evrebex.liblink.util.CacheStore;

class AgreeClickListener implements DialogInterface.OnClickListener {
    final RemoteControlHDStartupActivity activity;

    AgreeClickListener(RemoteControlHDStartupActivity remoteControlHDStartupActivity) {
        this.activity = remoteControlHDStartupActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CacheStore.putValue("access_policy", Boolean.valueOf(true));
        this.activity.startupHandler.sendEmptyMessage(0);
    }
}
