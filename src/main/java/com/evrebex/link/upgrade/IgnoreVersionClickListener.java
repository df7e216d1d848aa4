/*
 * Handles the upgrade dialog's ignore button by storing the offered version code. Later automatic
 * checks then skip the dialog for that exact version, while a different version code shows it
 * again.
 */
package com.evrebex.link.upgrade;

import android.content.DialogInterface;

import com.tencent.bugly.beta.UpgradeInfo;

class IgnoreVersionClickListener implements DialogInterface.OnClickListener {

    final UpgradeManager upgradeManager;
    final UpgradeInfo upgradeInfo;

    IgnoreVersionClickListener(UpgradeManager upgradeManager, UpgradeInfo upgradeInfo) {
        this.upgradeManager = upgradeManager;
        this.upgradeInfo = upgradeInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        upgradeManager.saveIgnoredVersion(upgradeInfo.versionCode);
        dialog.dismiss();
    }
}
