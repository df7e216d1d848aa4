/*
 * Retry button on RemoteControlActivity. It rebuilds the connect-wait and connect-fail dialogs
 * through the activity, without the tracking event or help dialog that GuideClickListener adds.
 */
package com.evrebex.link.activities;

import android.view.View;

class RemoteControlRetryListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    RemoteControlRetryListener(RemoteControlActivity remoteControlActivity) {
        this.activity = remoteControlActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.initConnectWaitDialog();
        this.activity.initConnectFailDialog();
    }
}
