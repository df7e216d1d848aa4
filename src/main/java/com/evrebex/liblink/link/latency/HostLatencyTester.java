/*
 * Pings a given host, or the Wi-Fi gateway when none is given, four times and reports whether more
 * than half the replies came back. Results reach this object through PingManager's listener, which
 * register() sets. The first completed round reports through onInitialResult and later rounds
 * through onRepeatResult. These overrides replace LatencyTester's delay grading for this class.
 */
package com.evrebex.liblink.link.latency;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.liblink.manager.PingManager;

public class HostLatencyTester extends LatencyTester {
    private int okCount;
    private int total;
    private boolean finished;
    private ResultListener listener2;

    public HostLatencyTester(Context context) {
        super(context);
    }

    public void setResultListener(ResultListener listener) {
        this.listener2 = listener;
    }

    /**
     * Counters reset per round, but finished stays true once set, so later rounds report as
     * repeats.
     */
    public void startTest(String ip) {
        okCount = 0;
        total = 0;
        if (TextUtils.isEmpty(ip)) {
            startTest();
        } else {
            PingManager.getInstance().startPingCount(ip, 4);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isValidIp(String ip) {
        if (ip == null || ip.isEmpty()) return false;
        String ipv4Regex = "^(" + "1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)" + "$";
        return ip.matches(ipv4Regex);
    }

    @Override
    public void onPingResult(int delay) {
        okCount++;
        total++;
        checkResult();
        Log.e("test", "delay: " + delay);
    }

    @Override
    public void onTimeout() {
        Log.e("test", "onFailed");
        total++;
        checkResult();
    }

    /**
     * Success needs at least three of four replies: 3/4 is 0.75, but 2/4 is exactly 0.5 and fails.
     */
    public void checkResult() {
        if (total == 4) {
            if (listener2 != null) {
                if (finished) {
                    listener2.onRepeatResult((float) okCount / (float) total > 0.5);
                } else {
                    listener2.onInitialResult((float) okCount / (float) total > 0.5);
                }
            }

            PingManager.getInstance().stopPing();
            finished = true;
        }
    }

    public interface ResultListener {
        void onInitialResult(boolean success);

        void onRepeatResult(boolean success);
    }
}
