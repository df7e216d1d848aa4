/*
 * Start button on the first-launch screen. It stores that the first start is done, so later
 * launches use the normal startup layout, and then opens RemoteControlActivity.
 */
package com.evrebex.link.activities;

import android.view.View;

class FirstStartClickListener implements View.OnClickListener {
    final RemoteControlHDStartupActivity activity;

    FirstStartClickListener(RemoteControlHDStartupActivity remoteControlHDStartupActivity) {
        this.activity = remoteControlHDStartupActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.markFirstStartDone();
        this.activity.openRemoteControlActivity();
    }
}
