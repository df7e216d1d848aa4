/*
 * Button handler for the Wi-Fi prompt. It tries to switch Wi-Fi on through WifiManager and manages
 * the pending message 291 on the activity's timeoutHandler according to the outcome.
 */
package com.evrebex.liblink.activities;

import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;

/**
 * 开启Wifi开关按钮监听
 */
class EnableWifiListener implements View.OnClickListener {
    final RemoteControlActivity2 activity;

    EnableWifiListener(RemoteControlActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean result = true;
        try {
            result = activity.wifiManager.setWifiEnabled(true);
        } catch (SecurityException e1) {
            activity.timeoutHandler.removeMessages(291);
            ToastHelper.showToastRes(activity, R.string.link_common_permission_denied);
            return;
        }
        if (result) {
            activity.timeoutHandler.removeMessages(291);
            ToastHelper.showCustomToastRes(activity, R.string.link_main_server_enable_wifi_success);
            activity.wifiTurnOnDialog.dismiss();
        } else {
            // When setWifiEnabled reports false, message 291 is posted to fire after 3000 ms. The
            // prompt closes on both the true and the false outcome.
            activity.timeoutHandler.sendEmptyMessageDelayed(291, 3000);
            activity.wifiTurnOnDialog.dismiss();
        }
    }
}
