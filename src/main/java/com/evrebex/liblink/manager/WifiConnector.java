/*
 * Joins a given Wi-Fi access point in the background and reports the outcome to a
 * PlaybackCallback. connect packs the SSID, MAC and password into a LinkEntry and runs a
 * ConnectTask on the thread pool. The task calls applyNetwork to configure and start the
 * connection, waits, polls with waitForConnection, and retries once with the SSID quoted if the
 * first try fails. The result reaches the callback on the main thread through onConnectResult, or
 * through onConnectCancelled after cancelConnect; connectCallbackRef is a single field replaced by
 * each connect call.
 */
package com.evrebex.liblink.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.evrebex.liblink.RemoteControlBaseApplication;
import com.evrebex.liblink.callback.PlaybackCallback;
import com.evrebex.liblink.model.LinkEntry;
import com.evrebex.liblink.util.NetworkUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiConnector {
    public WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Interval between polls in waitForConnection; with maxPollCount 90 the loop waits at most
     * about 90 × 150 ms = 13.5 s before the final check.
     */
    private final int pollIntervalMs = 150;
    /**
     * Pause after applying a network and again after polling, giving the connection time to settle
     * before its state is read.
     */
    private final int settleDelayMs = 1 * 1000;

    private final int maxPollCount = 90;
    private final int resultConnected = 1;
    private final int resultFailed = 2;
    private final int resultCancelled = 3;
    private final int resultIdle = 0;
    /**
     * Soft reference, so a pending task does not by itself keep the callback alive; if it has been
     * cleared, no result or cancellation is reported.
     */
    private SoftReference<PlaybackCallback> connectCallbackRef;
    private ConnectTask connectTask = null;

    public WifiConnector(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        this.connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

    }

    public boolean setWifiEnabled(boolean enabled) {
        boolean ret = false;
        try {
            // Returns false when the platform refuses the change with a SecurityException, as well
            // as when setWifiEnabled itself returns false.
            ret = wifiManager.setWifiEnabled(enabled);
        } catch (SecurityException e) {

        }
        return ret;
    }

    /**
     * A null ssid with a callback reports failure through onConnectFailed straight away; a null ssid
     * without a callback goes on to start the task.
     */
    public void connect(String ssid, String pwd, String mac,
                        PlaybackCallback mConnectCallback) {
        if (ssid == null && null != mConnectCallback) {
            mConnectCallback.onConnectFailed();
            return;
        }

        connectCallbackRef = new SoftReference<PlaybackCallback>(
                mConnectCallback);
        final LinkEntry[] mAPlinkEntries = new LinkEntry[1];
        mAPlinkEntries[0] = new LinkEntry(ssid, mac, pwd);
        // Each call creates a new task without cancelling the previous one; cancelConnect cancels
        // only the latest.
        connectTask = new ConnectTask();
        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAPlinkEntries);
    }

    public void cancelConnect() {
        if (connectTask != null) {
            // cancel(true) interrupts the worker, so its sleeps end early; the polling loop then
            // sees isCancelled and returns the cancelled code, and AsyncTask calls onCancelled
            // instead of onPostExecute.
            connectTask.cancel(true);
        }
    }

    private void applyNetwork(LinkEntry linkEntry, boolean isFilterSSID) {
        // The entry's value holds the SSID, note holds the password and order holds the auth mode:
        // 0 open, 1 WEP, 2 WPA-PSK.
        String ssid = linkEntry.value;
        String password = linkEntry.note;
        int authMode = linkEntry.order;

        int networkId = NetworkUtils.findNetworkIdBySsid(ssid, wifiManager);
        // Below Android M, when NetworkUtils finds a saved network for this SSID, it gets the new
        // password. On 21 and later it is then connected directly and the method returns, while
        // below 21 a fresh configuration is still built and added.
        if (networkId != -1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<WifiConfiguration> configureds = wifiManager
                    .getConfiguredNetworks();
            if (configureds != null) {
                for (WifiConfiguration config : configureds) {
                    if (config.networkId == networkId) {
                        config.preSharedKey = LinkEntry.quote(password);
                        wifiManager.updateNetwork(config);

                        if (Build.VERSION.SDK_INT >= 21) { //5.0 上需要执行connect操作才能连接
                            connectNetwork(config);
                            return;
                        }
                    }
                }
            }
        }

        WifiConfiguration conf = new WifiConfiguration();
        // On 21 and later the first attempt passes isFilterSSID false and uses the SSID as given;
        // the retry passes true and wraps it in quotes, which is the only form used below 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isFilterSSID) {
            conf.SSID = ssid;
        } else {
            conf.SSID = LinkEntry.quote(ssid);
        }

        if (authMode == 0) { // NONE
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.status = WifiConfiguration.Status.ENABLED;
        } else if (1 == authMode) { // WEP
            conf.preSharedKey = LinkEntry.quote(password);
            conf.hiddenSSID = true;
            conf.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            conf.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            conf.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            conf.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            conf.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            conf.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            conf.wepKeys[0] = LinkEntry.quote(password);
            conf.wepTxKeyIndex = 0;
        } else if (2 == authMode) {
            conf.preSharedKey = LinkEntry.quote(password);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        if (Build.VERSION.SDK_INT >= 21) { //5.0 上需要执行connect操作才能连接
            connectNetwork(conf);

        } else {
            // Below 21 the network is added, enabled with disableOthers true so the device
            // switches to it, and the configuration is saved.
            networkId = wifiManager.addNetwork(conf);
            wifiManager.enableNetwork(networkId, true);

            wifiManager.saveConfiguration();
        }
    }

    private void connectNetwork(WifiConfiguration conf) {
        try {
            // connect(WifiConfiguration, ActionListener) is looked up by reflection and invoked
            // with a null listener; any reflection failure is only logged.
            Method connect = WifiManager.class.getMethod(
                    "connect",
                    new Class[]{WifiConfiguration.class,
                            Class.forName("android.net.wifi.WifiManager$ActionListener")});
            connect.setAccessible(true);
            connect.invoke(wifiManager, conf, null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待连接
     *
     * @param ssid WiFi的SSID
     * @return 1 已连接，2 连接失败，3 已取消
     */
    private int waitForConnection(String ssid, ConnectTask task) {
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns connected at once when Wi-Fi is already up on the requested SSID; otherwise it
        // polls, settles and checks again.
        if (!isWifiConnected() || !ssid.equals(getCurrentSsid())) {
            int count = maxPollCount;
            while (NetworkInfo.DetailedState.FAILED != wifiNetInfo
                    .getDetailedState()) {
                // Post-decrement allows 90 passes: the check sees 90 down to 1 and breaks when
                // count reaches 0.
                if (count-- <= 0) {
                    break;
                }

                if (isWifiConnected()) {
                    // Supplicant COMPLETED means authentication finished, so polling can stop;
                    // whether it is the requested SSID is checked after the settle delay.
                    if (SupplicantState.COMPLETED == wifiManager
                            .getConnectionInfo().getSupplicantState()) {
                        break;
                    }
                }

                try {
                    Thread.sleep(pollIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after every sleep, so a cancel is noticed within one 150 ms interval, or
                // sooner, since cancel(true) interrupts the sleep.
                if (task != null) {
                    if (task.isCancelled()) {
                        return resultCancelled;
                    }
                }

            }
        } else {
            return resultConnected;
        }

        try {
            Thread.sleep(settleDelayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (task != null) {
            if (task.isCancelled()) {
                return resultCancelled;
            }
        }

        // Breaking out of the loop does not by itself mean success; only a live connection on the
        // requested SSID counts, so joining a different network returns failed.
        if (isWifiConnected() && ssid.equals(getCurrentSsid())) {
            return resultConnected;
        }

        return resultFailed;
    }

    /**
     * WiFi是否已经连接
     */
    private boolean isWifiConnected() {
        return connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * 获取当前WiFi的SSID
     */
    public String getCurrentSsid() {
        String ssid = "";

        // The range above O and below 28 contains only 27 (O_MR1), where the SSID comes from the
        // active network's extra info with quotes removed; there, no connected network leaves the
        // empty string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) RemoteControlBaseApplication.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                assert connManager != null;
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    ssid = networkInfo.getExtraInfo() != null ? networkInfo.getExtraInfo().replace("\"", "") : "";
                    if (ssid != null) {
                        return ssid;
                    }
                }
            }
        } else {
            assert wifiManager != null;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Below KitKat the SSID is returned as reported; from KitKat on, every double
                // quote is removed, so a quoted name such as "Home" becomes Home.
                ssid = wifiInfo.getSSID();
            } else {
                ssid = wifiInfo.getSSID().replace("\"", "");
            }
        }
        return ssid;

    }

    /**
     * 当前WiFi的SSID是否带有投屏热点前缀
     */
    public boolean isCastHotspotConnected() {
        String ssid = getCurrentSsid();
        return ssid.startsWith("MirrorHub");
    }

    class ConnectTask extends AsyncTask<LinkEntry, Void, Integer> {

        @Override
        protected Integer doInBackground(LinkEntry... linkEntries) {
            return connectInBackground(linkEntries);
        }

        @Override
        protected void onCancelled() {
            if (connectCallbackRef != null) {
                PlaybackCallback callback = connectCallbackRef.get();
                if (callback != null) {
                    callback.onConnectCancelled();
                }
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onConnectResult(integer);

        }

        protected Integer connectInBackground(LinkEntry... params) {
            int result = resultFailed;

            LinkEntry linkEntry = params[0];
            String ssid = linkEntry.value;

            // The first attempt uses the SSID unquoted on 21 and later, then waits settleDelayMs
            // before polling to give the system time to act on the request.
            applyNetwork(linkEntry, false);
            try {
                Thread.sleep(settleDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = waitForConnection(ssid, this);

            // Only a failure triggers the quoted retry; a cancelled or connected result is
            // returned as is, and the retry polls without the extra initial pause.
            if (result == resultFailed) {
                applyNetwork(linkEntry, true);
                result = waitForConnection(ssid, this);
            }
            return result;
        }


        protected void onConnectResult(Integer result) {
            if (connectCallbackRef != null) {
                PlaybackCallback connectCallback = connectCallbackRef.get();
                if (connectCallback != null) {
                    // A cancelled result gets no callback here; cancellation is reported through
                    // onConnectCancelled in onCancelled.
                    if (resultConnected == result) {
                        connectCallback.onConnected();

                    } else if (resultFailed == result) {
                        connectCallback.onConnectFailed();
                    }
                }
            }
            super.onPostExecute(result);
        }

    }
}
