/*
 * Network-check screen that switches between a CheckNetworkView showing the current SSID and a
 * ResultHintView that offers to connect to Wi-Fi. It picks the first state from NetworkUtils after
 * the fine-location permission request on Android M and later, and afterwards follows
 * WIFI_CONNECTED and WIFI_DISCONNECTED from EventBus. Registrations come in pairs: the
 * WifiStateReceiver is registered in onAttach and unregistered in onDetach, and the EventBus
 * subscription spans onCreateView to onDestroyView.
 */
package com.evrebex.liblink.ui;

import android.Manifest;
import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrebex.liblink.R;
import com.evrebex.liblink.event.NetworkEvent;
import com.evrebex.liblink.manager.WifiConnector;
import com.evrebex.liblink.receiver.WifiStateReceiver;
import com.evrebex.liblink.util.NetworkUtils;
import com.evrebex.liblink.view.network.CheckNetworkView;
import com.evrebex.liblink.view.network.ResultHintView;

import de.greenrobot.event.EventBus;

public class CheckNetworkFragment extends BaseSettingsFragment {
    private LinearLayout rootLayout;
    private CheckNetworkView checkNetworkView;
    private ResultHintView resultHint;
    private WifiStateReceiver wifiReceiver;
    /**
     * Created in onAttach, so it already exists when onCreateView leads to the first
     * showConnected.
     */
    private WifiConnector wifiInfoManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.link_check_network, null);
        resultHint = (ResultHintView) rootLayout.findViewById(R.id.result_hint_view);
        checkNetworkView = (CheckNetworkView) rootLayout.findViewById(R.id.check_network_view);

        // Registering before the permission check means events posted while the permission prompt
        // is up still reach onEventMainThread.
        EventBus.getDefault().register(this);
        requestLocationPermission();
        return rootLayout;
    }

    private void refreshState() {
        // Both NetworkUtils checks must be true; if either is false, the disconnected hint is
        // shown.
        if (NetworkUtils.isNetworkConnected(getActivity()) && NetworkUtils.isWifiConnected(getActivity())) {
            showConnected();
        } else {
            showDisconnected();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        wifiInfoManager = new WifiConnector(activity);
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(wifiReceiver);
        super.onDetach();
    }

    /**
     * EventBus calls onEventMainThread on the UI thread, so views can be changed directly here;
     * any other NetworkEvent value falls to default and is ignored.
     */
    public void onEventMainThread(NetworkEvent event) {
        switch (event) {
            case WIFI_CONNECTED:
                showConnected();
                break;
            case WIFI_DISCONNECTED:
                // Resets any running check before the view is hidden.
                stopChecking();
                showDisconnected();
                break;
            default:
                break;

        }
    }

    private void showConnected() {
        resultHint.setVisibility(View.GONE);
        checkNetworkView.setVisibility(View.VISIBLE);
        // Resetting before setting the SSID clears the state left by an earlier connection.
        checkNetworkView.reset();
        checkNetworkView.setSSid(wifiInfoManager.getCurrentSsid());
    }

    private void showDisconnected() {
        resultHint.setVisibility(View.VISIBLE);
        checkNetworkView.setVisibility(View.GONE);
        resultHint.showHint(R.drawable.ic_connect_network_error,
                R.string.wifi_not_connected, R.string.connect_wifi, new ConnectWifiClickListener(this));
    }

    private void stopChecking() {
        checkNetworkView.reset();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which then refreshes the state.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            refreshState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refreshes whether the permission was granted or denied and whatever the requestCode, so
        // the view is set after any answer.
        refreshState();
    }
}
