package com.evrebex.liblink.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Push handler that posts each notification under its own id, which subclasses can read
 * while the notification is being built.
 */
public class MessageHandler extends UmengMessageHandler {
    private static int lastNotificationId;
    private int notificationId;

    public int getMessageNotificationId() {
        return notificationId;
    }

    @Override
    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            super.handleMessage(context, msg);
            return;
        }
        notificationId = ++lastNotificationId;
        int defaults = getNotificationDefaults(context, msg);
        Notification notification = getNotification(context, msg);
        notification.defaults = defaults;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }
}
