package com.evrebex.liblink.callback;

/**
 * 设备回调
 */
public interface DeviceCallback {
    void onDeviceInfo(String ip, String name, String wallpaper, String devicePath, String percent);

    void onStart2();

    void onStop2();

    void onPause2();

    void onResume2();

    void onClose();
}
