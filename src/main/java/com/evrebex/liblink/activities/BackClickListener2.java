/*
 * Title-bar back button handler that forwards clicks to the settings activity's onBackPressed, so
 * tapping it unwinds subpage titles exactly as the hardware back key does.
 */
package com.evrebex.liblink.activities;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final LinkSettingsActivity activity;

    BackClickListener2(LinkSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
