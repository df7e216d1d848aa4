package com.evrebex.liblink.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evrebex.liblink.R;
import com.evrebex.liblink.view.ToastHelper;

/**
 * Opens the system Wi-Fi settings from the network check's "not connected" hint.
 */
class ConnectWifiClickListener implements View.OnClickListener {
    final CheckNetworkFragment fragment;

    ConnectWifiClickListener(CheckNetworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (SecurityException ex) {
            ToastHelper.showToastRes(fragment.getActivity(), R.string.link_network_permission_denial);
        }
    }
}
