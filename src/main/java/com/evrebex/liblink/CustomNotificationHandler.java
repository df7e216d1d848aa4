/*
 * Builds notifications for incoming push messages and links the application into that flow.
 * getNotification builds a big-text notification for builder id 1 and leaves every other id to the
 * base handler. Custom messages are handed to CustomMessageRunnable. Each query for notification
 * defaults also calls the application's onNotification with the current message notification id.
 */
package com.evrebex.liblink;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evrebex.liblink.push.MessageHandler;
import com.umeng.message.entity.UMessage;

class CustomNotificationHandler extends MessageHandler {
    final RemoteControlBaseApplication app;

    CustomNotificationHandler(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        Notification myNotify;
        // Only builder id 1 gets the expanded big-text layout; any other id, including 0, falls
        // through to the base class notification.
        switch (msg.builder_id) {
        case 1:
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(getSmallIconId(context, msg)).setContentTitle(msg.title).setTicker(msg.ticker)
                    .setAutoCancel(true);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg.text));
            // NotificationCompat.Builder.build() is used from API 16 up, and getNotification() on
            // older devices.
            if (Build.VERSION.SDK_INT >= 16) {
                myNotify = builder.build();
            } else {
                myNotify = builder.getNotification();
            }
            return myNotify;
        default:
            return super.getNotification(context, msg);
        }
    }

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        // new Handler() binds to the calling thread's Looper, so the log runs later on that same
        // thread.
        new Handler().post(new CustomMessageRunnable(this, msg));
    }

    @Override
    public int getNotificationDefaults(Context context, UMessage msg) {
        Log.e(this.app.TAG, "getNotificationDefaults:extra:" + msg.extra);
        // The hook runs every time the defaults are requested, before the base value is returned.
        this.app.onNotification(context, msg, getMessageNotificationId());
        return super.getNotificationDefaults(context, msg);
    }
}
