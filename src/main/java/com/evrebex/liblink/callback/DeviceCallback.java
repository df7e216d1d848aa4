/*
 * Callback giving device info as five strings, or one of five other outcomes: invalid password,
 * timeout, locked, unregistered or unknown.
 */
package com.evrebex.liblink.callback;

/**
 * 设备回调
 */
public interface DeviceCallback {
    void onDeviceInfo(String ip, String name, String wallpaper, String devicePath, String percent);

    void onInvalidPassword();

    void onConnectTimeout();

    void onDeviceLocked();

    void onUnregistered();

    void onUnknownResult();
}
