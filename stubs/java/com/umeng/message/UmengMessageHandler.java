package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

// Stand-in for the Umeng push message handler: handleMessage hands a custom message to
// dealWithCustomMessage and shows any other one as a notification built by getNotification.
public class UmengMessageHandler {

    private static int notificationId;

    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
            return;
        }
        int defaults = getNotificationDefaults(context, msg);
        Notification notification = getNotification(context, msg);
        notification.defaults = defaults;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(++notificationId, notification);
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context).setSmallIcon(getSmallIconId(context, msg))
                .setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker)
                .setAutoCancel(true).build();
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public int getNotificationDefaults(Context context, UMessage msg) {
        return Notification.DEFAULT_ALL;
    }

    public int getSmallIconId(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }
}
