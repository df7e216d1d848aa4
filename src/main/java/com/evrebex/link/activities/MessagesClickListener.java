/*
 * Opens the message list from RemoteControlActivity. It logs a "Notification" event, clears the
 * stored unread flag and resets the unread badge to zero before starting MessagesActivity, so the
 * badge is already cleared when the user comes back.
 */
package com.evrebex.link.activities;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.NotificationHintView;

class MessagesClickListener implements View.OnClickListener {
    final RemoteControlActivity activity;
    final NotificationHintView unreadView;

    MessagesClickListener(RemoteControlActivity remoteControlActivity, NotificationHintView notificationHintView) {
        this.activity = remoteControlActivity;
        this.unreadView = notificationHintView;
    }

    @Override
    public void onClick(View v) {
        EventTracker.onEvent(this.activity, "Notification");
        // The stored flag and the on-screen badge are reset together so that the two agree.
        CacheStore.putValue("exist_unread_info", Boolean.valueOf(false));
        this.unreadView.setHintCount(0);
        Intent intent = new Intent(this.activity, MessagesActivity.class);
        this.activity.startActivity(intent);
    }
}
