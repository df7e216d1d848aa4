/*
 * Runs on the main looper that UpgradeManager supplies and ends a manual check that got no answer
 * in time. It clears the in-progress flag, closes the checking dialog and shows a network-timeout
 * toast; other message codes are ignored.
 */
package com.evrebex.link.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.view.ToastHelper;
import com.evrebex.link.R;

class UpgradeTimeoutHandler extends Handler {

    final UpgradeManager upgradeManager;

    UpgradeTimeoutHandler(UpgradeManager upgradeManager, Looper looper) {
        super(looper);
        this.upgradeManager = upgradeManager;
    }

    @Override
    public void handleMessage(Message msg) {
        // 0x123: the upgrade check timeout message
        if (msg.what == 0x123) {
            // With the flag cleared, a late result in handleStrategyTask's manual branch no longer
            // opens the upgrade dialog.
            upgradeManager.upgradeInProgress = false;
            Context context = RemoteControlBaseApplication.getApplicationContext();
            upgradeManager.dismissCheckingDialog();
            ToastHelper.showToast(context, context.getString(R.string.link_main_version_update_network_timeout));
        }
    }
}
