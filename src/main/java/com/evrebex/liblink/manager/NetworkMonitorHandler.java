/*
 * Delivers the delayed disconnect: when message 291, scheduled by NetworkMonitor for an
 * unknown-SSID drop, comes due, it calls the owner's notifyDisconnected.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Message;

class NetworkMonitorHandler extends Handler {
    final NetworkMonitor owner;

    NetworkMonitorHandler(NetworkMonitor networkMonitor) {
        owner = networkMonitor;
    }

    @Override
    public void handleMessage(Message msg) {
        // 延迟的断开消息
        if (291 == msg.what) {
            owner.notifyDisconnected();
        }
    }
}
