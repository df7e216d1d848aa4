/*
 * Button handler on the connect-fail dialog that opens the system Wi-Fi settings with request code
 * 1.
 */
package com.evrebex.liblink.activities;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.EventTracker;
import com.evrebex.liblink.view.ToastHelper;

/**
 * 跳转到系统配置界面，配置网络
 */
class WifiSettingsListener implements View.OnClickListener {
    final RemoteControlActivity2 activity;

    WifiSettingsListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
        } catch (SecurityException ex) {
            ToastHelper.showToastRes(activity, R.string.link_network_permission_denial);
        }
        activity.connectFailDialog.dismiss();
        EventTracker.onEvent(activity, "ClickButtonOnConnectWifiDialog");
    }
}
