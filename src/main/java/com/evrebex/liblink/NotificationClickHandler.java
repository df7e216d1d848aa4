/*
 * Handles clicks on push notifications that carry a custom action. It logs the message's custom
 * field and passes the message to the application's onNotificationClick. Other click actions keep
 * the base handler's behaviour.
 */
package com.evrebex.liblink;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

class NotificationClickHandler extends UmengNotificationClickHandler {
    final RemoteControlBaseApplication app;

    NotificationClickHandler(RemoteControlBaseApplication app) {
        this.app = app;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.e(this.app.TAG, "dealWithCustomAction: " + msg.custom);
        this.app.onNotificationClick(context, msg);
    }
}
