/*
 * On the back key, finishes the mirroring activity and dismisses its permission dialog. It returns
 * false for every key, so the dialog still runs its default key handling.
 */
package com.evrebex.liblink.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ScreenMirroringBackKeyListener implements DialogInterface.OnKeyListener {

    final ScreenMirroringActivity activity;

    ScreenMirroringBackKeyListener(ScreenMirroringActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            activity.finish();
            activity.dismissPermissionDialog();
        }
        return false;
    }
}
