/*
 * Treats message 291 as the end of a reconnect: clears reconnecting, cancels pending connects,
 * logs the network condition, posts the sticky server-offline event and resets the connection;
 * other codes are ignored.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.event.VerifyEvent;

import de.greenrobot.event.EventBus;

class TimeoutHandler extends Handler {
    final HeartBeatManager manager;

    TimeoutHandler(HeartBeatManager manager) {
        this.manager = manager;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 291) {
            this.manager.reconnecting = false;
            this.manager.connectionManager.cancelPending();
            this.manager.reportDisconnectReason();
            EventBus.getDefault().postSticky(VerifyEvent.onServerOffline);
            this.manager.resetConnection();
        }
    }
}
