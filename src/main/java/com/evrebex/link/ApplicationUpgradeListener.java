/*
 * Receives Bugly's upgrade check result and routes it to the UpgradeManager singleton. A non-null
 * strategy with result code 0 goes to handleUpgradeInfo, and every other outcome goes to
 * notifyNoUpdate.
 */
package com.evrebex.link;

import com.evrebex.link.upgrade.UpgradeManager;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

class ApplicationUpgradeListener implements UpgradeListener {

    final RemoteControlApplication application;

    ApplicationUpgradeListener(RemoteControlApplication application) {
        this.application = application;
    }

    @Override
    public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
        // A null strategy counts as no update whatever the result code is.
        if (strategy == null) {
            UpgradeManager.getInstance().notifyNoUpdate();
        } else {
            if (ret == 0) {
                UpgradeManager.getInstance().handleUpgradeInfo(strategy);
            } else {
                UpgradeManager.getInstance().notifyNoUpdate();
            }
        }
    }
}
