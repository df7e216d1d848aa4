/*
 * Handles a tap on the connection prompt: it records two analytics events and then opens
 * ConnectPromptActivity.
 */
package com.evrebex.liblink.view.server;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.activities.ConnectPromptActivity;
import com.evrebex.liblink.util.EventTracker;

class ConnectPromptClickListener implements View.OnClickListener {
    final NoDeviceView noDeviceView;
    final Context context;

    ConnectPromptClickListener(final NoDeviceView noDeviceView, final Context context) {
        this.noDeviceView = noDeviceView;
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        // Both events are logged through noDeviceView's context before the activity starts, so
        // they are recorded even if starting the activity fails.
        EventTracker.onEvent(noDeviceView.getContext(), "ConnectionPrompt");
        EventTracker.onEvent(noDeviceView.getContext(), "RemoteControlActivity",
                "\u83b7\u53d6\u5b89\u88c5\u5305--\u4e0b\u6b21\u518d\u8bf4");
        // Starts the activity from the context passed at construction, which may differ from the
        // view context used for tracking.
        context.startActivity(new Intent(context, ConnectPromptActivity.class));
    }
}
