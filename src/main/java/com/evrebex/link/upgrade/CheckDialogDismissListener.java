/*
 * Clears UpgradeManager's checkingDialog reference once the checking dialog is dismissed, so a
 * later dismissCheckingDialog finds null and does nothing.
 */
package com.evrebex.link.upgrade;

import android.content.DialogInterface;

class CheckDialogDismissListener implements DialogInterface.OnDismissListener {

    final UpgradeManager upgradeManager;

    CheckDialogDismissListener(UpgradeManager manager) {
        this.upgradeManager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        upgradeManager.checkingDialog = null;
    }
}
