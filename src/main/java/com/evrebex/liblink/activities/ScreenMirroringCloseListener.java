/*
 * Finishes the screen mirroring activity on click and leaves the permission dialog and mirroring
 * manager untouched.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ScreenMirroringCloseListener implements View.OnClickListener {

    final ScreenMirroringActivity activity;

    ScreenMirroringCloseListener(ScreenMirroringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
