/*
 * Click handler whose only job is to ask the activity to rebuild its UI through refreshUi().
 */
package com.evrebex.liblink.activities;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
    final RemoteControlActivity2 activity;

    ConnectClickListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshUi();
    }
}
