/*
 * Finishes ScreenSyncActivity when the attached view is clicked; no other state is touched.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ScreenSyncCloseListener implements View.OnClickListener {

    final ScreenSyncActivity activity;

    ScreenSyncCloseListener(ScreenSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
