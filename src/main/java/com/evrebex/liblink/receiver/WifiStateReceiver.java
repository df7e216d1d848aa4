package com.evrebex.liblink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.evrebex.liblink.event.NetworkEvent;

import de.greenrobot.event.EventBus;

/**
 * Turns Wi-Fi network state broadcasts into WIFI_CONNECTED / WIFI_DISCONNECTED events.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            EventBus.getDefault().post(NetworkEvent.WIFI_CONNECTED);
        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
            EventBus.getDefault().post(NetworkEvent.WIFI_DISCONNECTED);
        }
    }
}
