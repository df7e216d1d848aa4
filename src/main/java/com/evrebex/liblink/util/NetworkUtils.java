package com.evrebex.liblink.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

/**
 * Network state and the phone's Wi-Fi addresses, read from WifiManager (DhcpInfo / WifiInfo).
 */
public class NetworkUtils {

    /** Subnet broadcast of the Wi-Fi network: ip | ~netmask. */
    public static InetAddress getBroadcastAddress(Context context) {
        DhcpInfo dhcp = getDhcpInfo(context);
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        return toInetAddress((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask);
    }

    public static InetAddress getGatewayAddress(Context context) {
        DhcpInfo dhcp = getDhcpInfo(context);
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        return toInetAddress(dhcp.gateway);
    }

    public static InetAddress getWifiIpAddress(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        int ip = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        return toInetAddress(ip);
    }

    /** First IPv4 address of a non-loopback interface, "0.0.0.0" when there is none. */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** The phone's own hotspot; the call is hidden API, so it goes through reflection. */
    public static boolean isHotspotEnabled(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /** Id of the saved network with this SSID (quoted or not), -1 when none. */
    public static int findNetworkIdBySsid(String ssid, WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null && ssid != null) {
            for (WifiConfiguration config : configs) {
                if (ssid.equals(config.SSID) || ("\"" + ssid + "\"").equals(config.SSID)) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** DhcpInfo ints hold the first octet in the low byte. */
    private static InetAddress toInetAddress(int address) {
        byte[] bytes = new byte[]{(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
