/*
 * Turns Wi-Fi system broadcasts, forwarded to onReceive, into callbacks on registered
 * ControlCallback listeners, and for connect and disconnect also posts a NetworkState event on the
 * default EventBus. A disconnect broadcast whose extra info is "<unknown ssid>" is not reported at
 * once. It schedules message 291 on the handler, and NetworkMonitorHandler reports it 500 ms later
 * unless a connect broadcast removes the message first. init must be called before getSignalLevel,
 * which reads the stored application context.
 */
package com.evrebex.liblink.manager;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.ControlCallback;
import com.evrebex.liblink.event.NetworkState;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 网络管理,监听wifi状态,通知各个界面显示
 *
 */
public class NetworkMonitor {
    /**
     * Number of buckets passed to calculateSignalLevel; its result 0..4 is shifted by one so
     * listeners see 1..5.
     */
    private final int signalLevels = 5;
    private ArrayList<ControlCallback> listeners = new ArrayList<>();
    private static NetworkMonitor instance;
    private Context appContext = null;

    /**
     * Message code shared with NetworkMonitorHandler, which checks the same literal value.
     */
    private final int MSG_DELAYED_DISCONNECT = 291;
    private final int disconnectDelayMs = 500;

    private Handler handler;

    public NetworkMonitor() {
        // The no-argument Handler binds to the Looper of the constructing thread, so the thread
        // that creates the monitor, normally through the first getInstance call, must have one,
        // such as the main thread.
        this.handler = new NetworkMonitorHandler(this);
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }

        }
        return instance;
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void addListener(ControlCallback controlCallback) {
        if (controlCallback != null && !listeners.contains(controlCallback)) {
            listeners.add(controlCallback);
        }
    }

    public void removeListener(ControlCallback controlCallback) {
        listeners.remove(controlCallback);
    }

    /**
     * Turns Wi-Fi broadcasts into listener callbacks: connected → onNetworkConnected,
     * disconnected → onNetworkDisconnected, Wi-Fi disabled → onWifiDisabled, Wi-Fi enabled →
     * onWifiEnabled, RSSI change → onSignalLevel(level).
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo netWorkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netWorkInfo != null) {
                NetworkInfo.State state = netWorkInfo.getState();
                switch (state) {
                    case CONNECTED:
                        // A connect cancels any pending delayed disconnect, so a brief
                        // unknown-SSID drop followed by a reconnect produces only
                        // onNetworkConnected.
                        handler.removeMessages(MSG_DELAYED_DISCONNECT);
                        notifyConnected();
                        break;
                    case DISCONNECTED:
                        // 未知SSID的断开广播延迟处理
                        if ("<unknown ssid>".equals(netWorkInfo.getExtraInfo())) {
                            // Removing before sending keeps a single pending message, so repeated
                            // unknown-SSID broadcasts restart the 500 ms wait instead of stacking
                            // disconnect reports.
                            handler.removeMessages(MSG_DELAYED_DISCONNECT);
                            handler.sendEmptyMessageDelayed(MSG_DELAYED_DISCONNECT, disconnectDelayMs);
                        } else {
                            // Any other disconnect is reported at once and drops a pending delayed
                            // one, so it is not reported twice.
                            handler.removeMessages(MSG_DELAYED_DISCONNECT);
                            notifyDisconnected();

                        }
                    default:
                        break;
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
                .getAction())) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
                // Turning Wi-Fi off also clears the application's stored user info before
                // listeners hear of it.
                RemoteControlBaseApplication.getApp().setUserInfo(null);
                for (ControlCallback callback : listeners) {
                    callback.onWifiDisabled();
                }

            } else if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                for (ControlCallback callback : listeners) {
                    callback.onWifiEnabled();
                }
            }
        } else if (action.equalsIgnoreCase(WifiManager.RSSI_CHANGED_ACTION)) {
            WifiInfo info = ((WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // Without a BSSID there is no associated access point, so the weakest level 1 is
            // reported.
            if (info != null && info.getBSSID() != null) {
                // Example: an RSSI that calculateSignalLevel places in bucket 3 of 0..4 is
                // reported as 4.
                int level = WifiManager.calculateSignalLevel(info.getRssi(),
                        signalLevels) + 1;
                notifySignalLevel(level);

            } else {
                notifySignalLevel(0 + 1);
            }

        }
    }

    private void notifySignalLevel(int level) {
        for (ControlCallback callback : listeners) {
            callback.onSignalLevel(level);
        }
    }

    private void notifyConnected() {
        for (ControlCallback callback : listeners) {
            callback.onNetworkConnected();
        }
        EventBus.getDefault().post(NetworkState.onNetowrkAvailable);
    }

    /**
     * Package-private so NetworkMonitorHandler can deliver the delayed disconnect.
     */
    final void notifyDisconnected() {
        for (ControlCallback callback : listeners) {
            callback.onNetworkDisconnected();
        }
        EventBus.getDefault().post(NetworkState.onNetworkUnAvailable);

    }

    /**
     * 获取当前网络信号等级，1-5
     *
     * @return 信号等级1-5
     */
    public int getSignalLevel() {
        // Uses the context stored by init; before init, appContext is null.
        WifiInfo info = ((WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (info.getBSSID() != null) {
            int level = WifiManager.calculateSignalLevel(info.getRssi(),
                    signalLevels) + 1;
            return level;
        } else {
            return 0 + 1;
        }

    }
}
