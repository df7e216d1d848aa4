/*
 * Startup check run off the UI thread. It stores a newer version code and clears the saved camera
 * mode when the previous version was 25 or lower. It then either schedules the startup handler one
 * second later or shows the agreement dialog on the UI thread.
 */
package com.evrebex.link.activities;

import com.evrebex.liblink.PackageInfoHelper;
import com.evrebex.liblink.util.CacheStore;

class StartupCheckThread extends Thread {
    final RemoteControlHDStartupActivity activity;

    StartupCheckThread(RemoteControlHDStartupActivity remoteControlHDStartupActivity) {
        this.activity = remoteControlHDStartupActivity;
    }

    @Override
    public void run() {
        int currentCode = PackageInfoHelper.getVersionCode(this.activity);
        if (currentCode > this.activity.lastVersionCode) {
            CacheStore.putValue("version_code", Integer.valueOf(currentCode));
        }
        // This reads the value held before this run, e.g. an upgrade from 20 to 30 stores 30 and
        // still clears the mode.
        if (this.activity.lastVersionCode <= 25) {
            CacheStore.remove("last_camera_mode");
        }
        if (CacheStore.getBoolean("access_policy", false)) {
            this.activity.startupHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            this.activity.runOnUiThread(new ShowAgreementRunnable(this));
        }
    }
}
