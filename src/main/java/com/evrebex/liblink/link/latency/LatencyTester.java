/*
 * Grades network latency from four pings to the Wi-Fi gateway and samples signal strength on a
 * separate thread. register makes this the PingManager listener, startTest sends the pings, and
 * startSampling starts LatencySampleThread. Once the fourth result arrives the level goes to
 * DelayListener.onLevel: 0 after any timeout, otherwise from the average delay. Only a non-zero
 * grade is also stored in AppConfig. reset clears the counts and stops both the pings and the
 * sampling.
 */
package com.evrebex.liblink.link.latency;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evrebex.liblink.config.AppConfig;
import com.evrebex.liblink.manager.NetworkMonitor;
import com.evrebex.liblink.manager.PingManager;

public class LatencyTester implements PingManager.PingListener {

    DelayListener listener;
    private int sampleCount;
    private int delaySum;
    /**
     * -1 means no result yet; 0 is a timeout or poor level and makes later ping delays ignored
     * until reset; they still count as samples.
     */
    private int lastResult = -1;
    protected Context context;
    protected NetworkMonitor manager;
    /**
     * Only the latest sampling thread is kept; reset interrupts that one.
     */
    private Thread delayThread;

    public LatencyTester(Context context) {
        this.context = context;
        manager = NetworkMonitor.getInstance();
    }

    public void setListener(DelayListener listener) {
        this.listener = listener;
    }

    public void startSampling() {
        delayThread = new LatencySampleThread(this);
        delayThread.start();
    }

    public void startTest() {
        PingManager.getInstance().startPingCount(getGatewayIp(), 4);
    }

    public void reset() {
        sampleCount = 0;
        delaySum = 0;
        lastResult = -1;
        //停止采样
        if (delayThread != null) {
            delayThread.interrupt();
        }
        //停止ping包
        PingManager.getInstance().stopPing();
    }


    /**
     * Reads the gateway address from the Wi-Fi DHCP info.
     */
    private String getGatewayIp() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        //判断网关ip地址
        DhcpInfo info = manager.getDhcpInfo();
        long address = info.gateway;
        return formatIp(address);
    }

    private String formatIp(long hex) {
        int[] ip = new int[4];
        ip[0] = (int) ((hex >> 24) & 0xff);
        ip[1] = (int) ((hex >> 16) & 0xff);
        ip[2] = (int) ((hex >> 8) & 0xff);
        ip[3] = (int) (hex & 0xff);
        return ip[3] + "." + ip[2] + "." + ip[1] + "." + ip[0];
    }


    public void register() {
        PingManager manager = PingManager.getInstance();
        manager.setListener(this);
    }

    //延迟
    @Override
    public void onPingResult(int delay) {
        Log.e("test", "delay: " + delay);
        // Once a timeout has set lastResult to 0, delays are no longer summed.
        if (lastResult != 0) {
            delaySum += delay;
        }
        sampleCount++;
        checkLevel();
    }

    //丢包
    @Override
    public void onTimeout() {
        Log.e("test", "onFailed");
        lastResult = 0;
        sampleCount++;
        checkLevel();
    }

    private void checkLevel() {
        // Fires only on exactly the fourth result; later results do nothing until reset clears
        // sampleCount.
        if (sampleCount == 4) {
            if (listener != null) {
                // Integer division runs before the float conversion, and the sum is always split
                // four ways. Delays 20, 25, 35 and 40 sum to 120, averaging 30 for grade 2; 31 to
                // 60 gives 1; above 60 gives 0.
                float average = delaySum / 4;
                if (lastResult == 0) {
                    // A timeout round reports 0 without storing a grade in AppConfig.
                    listener.onLevel(lastResult);
                } else {
                    //优
                    if (average <= 30) {
                        lastResult = 2;
                    } else if (average <= 60) {
                        lastResult = 1;
                    } else {
                        lastResult = 0;
                    }
                    listener.onLevel(lastResult);
                    AppConfig.getInstance().setDelayGrade(lastResult);
                }
            }
        }
    }

    public interface DelayListener {
        void onSignalAverage(int signal);

        void onLevel(int level);
    }
}
