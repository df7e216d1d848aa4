/*
 * Callback for network connect and disconnect, Wi-Fi on and off, and signal-level notifications.
 */
package com.evrebex.liblink.callback;

/**
 * 控制回调
 */
public interface ControlCallback {
    void onNetworkDisconnected();

    void onWifiDisabled();

    void onWifiEnabled();

    void onSignalLevel(int progress);

    void onNetworkConnected();
}
