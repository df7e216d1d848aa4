/*
 * Logs each Bugly upgrade state change at error level under a single tag: success, failure,
 * upgrading, download completed and no version. It changes no upgrade state and touches no UI.
 */
package com.evrebex.link;

import android.util.Log;

import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

class UpgradeStateLogger implements UpgradeStateListener {

    final RemoteControlApplication application;

    UpgradeStateLogger(RemoteControlApplication application) {
        this.application = application;
    }

    @Override
    public void onUpgradeSuccess(boolean isManual) {
        // The isManual flag is ignored here and in the other callbacks, so manual and automatic
        // checks log the same line.
        Log.e("test", "onUpgradeSuccess: ");
    }

    @Override
    public void onUpgradeFailed(boolean isManual) {
        Log.e("test", "onUpgradeFailed: ");
    }

    @Override
    public void onUpgrading(boolean isManual) {
        Log.e("test", "onUpgrading: ");
    }

    @Override
    public void onDownloadCompleted(boolean isManual) {
        Log.e("test", "onDownloadCompleted: ");
    }

    @Override
    public void onUpgradeNoVersion(boolean isManual) {
        Log.e("test", "onUpgradeNoVersion: ");
    }
}
