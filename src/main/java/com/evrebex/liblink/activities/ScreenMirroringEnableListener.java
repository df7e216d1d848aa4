/*
 * Turns fluent mode on in the activity's mirroring manager on click, the opposite of
 * ScreenMirroringDisableListener.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ScreenMirroringEnableListener implements View.OnClickListener {

    final ScreenMirroringActivity activity;

    ScreenMirroringEnableListener(ScreenMirroringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mirroringManager.setFluentMode(true);
    }
}
