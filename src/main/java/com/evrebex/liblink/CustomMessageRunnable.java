/*
 * Logs the custom payload of one push message when run. CustomNotificationHandler posts it to a
 * Handler, so the logging happens on that Handler's thread rather than inside the push callback.
 */
package com.evrebex.liblink;

import android.util.Log;

import com.umeng.message.entity.UMessage;

class CustomMessageRunnable implements Runnable {
    final UMessage message;
    final CustomNotificationHandler owner;

    CustomMessageRunnable(CustomNotificationHandler owner, UMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        UMessage message = this.message;
        Log.e(this.owner.app.TAG, "dealWithCustomMessage: " + message.custom);
    }
}
