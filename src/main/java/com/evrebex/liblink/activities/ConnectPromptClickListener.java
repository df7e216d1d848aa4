/*
 * Handles the suggestion button on the connect-failure dialog. It opens ConnectPromptActivity,
 * dismisses the activity's shared connectFailDialog and records a tracking event.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.util.EventTracker;

class ConnectPromptClickListener implements View.OnClickListener {
    /**
     * The activity whose dialog this closes; showWifiSuggestionDialog passes it in.
     */
    final RemoteControlActivity2 activity;

    ConnectPromptClickListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ConnectPromptActivity.class);
        activity.startActivity(intent);
        activity.connectFailDialog.dismiss();
        EventTracker.onEvent(activity, "ClickButtonOnConnectSuggestionDialog");
    }
}
