/*
 * Opens the messages screen from the home notification hint after it clears the unread state.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.view.View;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.util.CacheStore;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.NotificationHintView;

class MessageClickListener
    implements android.view.View.OnClickListener
{

    final HomeActivity home;
    final NotificationHintView hintView;

    MessageClickListener(HomeActivity homeactivity, NotificationHintView notificationhintview)
    {
        home = homeactivity;
        hintView = notificationhintview;
    }

    @Override
    public void onClick(View view)
    {
        EventTracker.onEvent(home, "Notification");
        // The stored unread flag and the visible badge count are both reset, so the cache and the
        // hint agree.
        CacheStore.putValue("exist_unread_info", Boolean.valueOf(false));
        hintView.setHintCount(0);
        // The messages activity class is resolved by name through the application object rather
        // than referenced directly.
        Intent intent = new Intent(home, RemoteControlBaseApplication.getApp().getActivityClass("MessagesActivity"));
        home.startActivity(intent);
    }
}
