package com.evrebex.liblink.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.UUID;

/**
 * This phone's identity: a generated id kept in CacheStore, and the Wi-Fi MAC address.
 */
public class DeviceIdUtil {
    private static final String KEY_DEVICE_ID = "device_uuid";

    public static String getDeviceId(Context context) {
        String id = CacheStore.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            CacheStore.putValue(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
