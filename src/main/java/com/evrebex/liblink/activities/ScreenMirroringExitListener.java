/*
 * Finishes the mirroring activity and then dismisses its permission dialog on click, the same
 * steps the back key listener takes.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ScreenMirroringExitListener implements View.OnClickListener {

    final ScreenMirroringActivity activity;

    ScreenMirroringExitListener(ScreenMirroringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.dismissPermissionDialog();
    }
}
