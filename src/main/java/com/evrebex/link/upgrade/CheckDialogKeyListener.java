/*
 * When Back is pressed on the checking dialog, the in-progress flag is cleared. Returning false
 * leaves the key unconsumed, so the dialog's own Back handling still runs.
 */
package com.evrebex.link.upgrade;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CheckDialogKeyListener implements DialogInterface.OnKeyListener {

    final UpgradeManager upgradeManager;

    CheckDialogKeyListener(UpgradeManager manager) {
        this.upgradeManager = manager;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            upgradeManager.upgradeInProgress = false;
        }
        return false;
    }
}
