/*
 * Turns fluent mode off in the activity's mirroring manager when clicked;
 * ScreenMirroringEnableListener is its counterpart that turns it on.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ScreenMirroringDisableListener implements View.OnClickListener {

    final ScreenMirroringActivity activity;

    ScreenMirroringDisableListener(ScreenMirroringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mirroringManager.setFluentMode(false);
    }
}
