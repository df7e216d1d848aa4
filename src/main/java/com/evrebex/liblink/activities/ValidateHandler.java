/*
 * Serves as the activity's timeoutHandler. Message 291 shows a toast saying that enabling Wi-Fi
 * failed. Message 3 is the link timeout from handleQrInfo: if the phone's IP shares a subnet with
 * any QR address, it reports a timeout, and otherwise it reports a different network. Without QR
 * addresses, it reports a timeout only while a device is being connected. Each failure goes to
 * permissionLabel, which closes the wait dialogs and runs handleConnectFailure.
 */
package com.evrebex.liblink.activities;

import android.os.Handler;
import android.os.Message;

import com.evrebex.liblink.R;
import com.evrebex.liblink.util.IpRangeChecker;
import com.evrebex.liblink.util.NetworkUtils;
import com.evrebex.liblink.view.ToastHelper;

class ValidateHandler extends Handler {
    final RemoteControlActivity2 activity;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, which
     * here is the activity's main thread.
     */
    ValidateHandler(RemoteControlActivity2 activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 291) {
            switch (msg.what) {
                case 3:
                    if (activity.qrCodeInfo != null && activity.qrCodeInfo.ips != null) {
                        String local = NetworkUtils.getLocalIpAddress();
                        if ("0.0.0.0".equals(local)) {
                            local = NetworkUtils.getWifiIpAddress(activity).getHostAddress();
                        }
                        boolean noNetwork = true;
                        for (String aScan : activity.qrCodeInfo.ips) {
                            // One address on the phone's subnet is enough: the failure is reported
                            // as a timeout and the loop stops.
                            if (IpRangeChecker.isSameSubnet(local, aScan)) {
                                noNetwork = false;
                                if (activity.qrCodeInfo != null && activity.qrCodeInfo.networkSsid != null) {
                                    activity.permissionLabel(activity.getString(R.string.link_main_server_validate_result_invalid_timeout));
                                } else {
                                    activity.permissionLabel(activity.getString(R.string.link_main_server_validate_result_invalid_timeout));
                                }
                                break;
                            }
                        }
                        // No QR address shares the phone's subnet, so the different-network text
                        // is used, which can lead showFailureDialog to the Wi-Fi suggestion
                        // dialog.
                        if (noNetwork) {
                            activity.permissionLabel(activity.getString(R.string.link_main_server_validate_qrcode_ips_difnetwork));
                        }
                    } else if (activity.currentUser != null) {
                        activity.permissionLabel(activity.getString(R.string.link_main_server_validate_result_invalid_timeout));
                        activity.currentUser = null;
                    }
                    break;
            }
        } else {
            ToastHelper.showCustomToastRes(activity, R.string.link_main_server_enable_wifi_fail);
        }
    }


}
