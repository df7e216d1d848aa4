/*
 * Guide-page version of the install-package button. It logs its own event label, rebuilds the
 * connect-wait and connect-fail dialogs through the activity, then shows the help dialog.
 */
package com.evrebex.link.activities;

import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class GuideClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;

    GuideClickListener(RemoteControlActivity remoteControlActivity) {
        this.activity = remoteControlActivity;
    }

    @Override
    public void onClick(View v) {
        EventTracker.onEvent(this.activity, "RemoteControlActivity", "引导页获取安装包");
        this.activity.initConnectWaitDialog();
        this.activity.initConnectFailDialog();
        this.activity.showHelpDialog();
    }
}
