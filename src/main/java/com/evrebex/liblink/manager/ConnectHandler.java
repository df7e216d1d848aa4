/*
 * Handles the timeout side of ConnectManager: a delayed message that ConnectManager posts arrives
 * here only if no reply cancelled it first. It reads and updates the owner's package-visible
 * fields directly, so it shares retry state and the listener list with that manager.
 */
package com.evrebex.liblink.manager;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.callback.DeviceCallback;
import com.evrebex.liblink.util.EventTracker;

class ConnectHandler extends Handler {
    final ConnectManager owner;

    ConnectHandler(ConnectManager connectManager) {
        owner = connectManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 连接超时
            case 1:
                EventTracker.onEvent(owner.appContext, "ConnectFailed");

                for (DeviceCallback mCallback : owner.listeners) {
                    mCallback.onConnectTimeout();
                }
                break;

            // 重连超时，未达最大次数则再次重连
            case 2:
                // Counting goes up after the send, so with maxRetries 3 the attempts are numbered
                // 1, 2 and 3 before listeners get onConnectTimeout.
                if (owner.retryCount < owner.maxRetries) {
                    owner.sendConnect(2, owner.hostIp, owner.hostPassword);
                    owner.retryCount++;
                } else {
                    for (DeviceCallback mCallback : owner.listeners) {
                        mCallback.onConnectTimeout();
                    }
                }
                break;
            // Resends to the stored host without changing retryCount; the resend posts message 2,
            // so its own timeout then follows the counted retry path.
            case 3:
                owner.sendConnect(2, owner.hostIp, owner.hostPassword);
                break;
            default:
                break;
        }
    }
}
