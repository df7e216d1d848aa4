/*
 * Keeps running ping statistics for one host: each reply or timeout updates sent, received, loss
 * percent and average delay, and each update goes to the StatsListener. reset stops pinging and
 * pushes all-zero stats.
 */
package com.evrebex.liblink.link.latency;

import android.util.Log;

import com.evrebex.liblink.manager.PingManager;

public class LatencyStatsTester implements PingManager.PingListener {

    private int sentCount;
    private int receivedCount;
    private StatsListener listener;
    private int lossPercent;
    private int averageDelay;

    private int totalDelay;

    public void setStatsListener(StatsListener listener) {
        this.listener = listener;
    }

    /**
     * Sets this as PingManager's listener before starting, so results from this run come here.
     */
    public void start(String ip) {
        PingManager.getInstance().setListener(this);
        PingManager.getInstance().startPing(ip);
    }

    public void reset() {
        PingManager.getInstance().stopPing();
        sentCount = 0;
        receivedCount = 0;
        lossPercent = 0;
        averageDelay = 0;
        totalDelay = 0;
        if (listener != null) {
            listener.onStats(sentCount, receivedCount, lossPercent, averageDelay);
        }
    }

    @Override
    public void onPingResult(int delay) {
        // Both counters rise on a reply; only sent rises on a timeout, and the gap is the loss.
        receivedCount++;
        sentCount++;

        totalDelay += delay;
        Log.e("test", "onDelayResult: " + delay + ", total: " + totalDelay);
        // Integer division truncates. After replies of 10, 11 and 12 ms the average is 11; with
        // one timeout lost out of three sent, loss is 33, not 33.3.
        averageDelay = totalDelay / receivedCount;
        lossPercent = (sentCount - receivedCount) * 100 / sentCount;
        if (listener != null) {
            listener.onStats(sentCount, receivedCount, lossPercent, averageDelay);
        }
    }

    @Override
    public void onTimeout() {
        Log.e("test", "onFailed");
        // Timeouts leave averageDelay at its last value, since it averages replies only.
        sentCount++;
        lossPercent = (sentCount - receivedCount) * 100 / sentCount;
        if (listener != null) {
            listener.onStats(sentCount, receivedCount, lossPercent, averageDelay);
        }
    }

    /**
     * Same check as HostLatencyTester: first octet 1 to 255, others 0 to 255, no leading zeros.
     */
    public boolean isValidIp(String ip) {
        if (ip == null || ip.isEmpty()) return false;
        String ipv4Regex = "^(" + "1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)" + "$";
        return ip.matches(ipv4Regex);
    }

    public interface StatsListener {
        void onStats(int sent, int received, int loss, int delay);
    }
}
