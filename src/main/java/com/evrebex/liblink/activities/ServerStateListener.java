/*
 * Update-check callback that offers a server update only when its versionCode differs from the
 * ignored version and no update dialog has been shown yet. The other outcomes are ignored.
 */
package com.evrebex.liblink.activities;

import com.evrebex.liblink.input.UpdateChecker;
import com.evrebex.liblink.model.ServerInfo;

class ServerStateListener implements UpdateChecker.UpdateCallback {
    final RemoteControlActivity2 activity;

    ServerStateListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateAvailable(ServerInfo info) {
        if (UpdateChecker.getInstance(activity).getIgnoredVersion() != info.versionCode) {
            if (!activity.updateDialogShown) {
                activity.showUpdateDialog(info);
            }
        }
    }

    @Override
    public void onUpToDate() {
    }

    @Override
    public void onCheckFailed() {
    }

    @Override
    public void onNoNetwork() {
    }
}
