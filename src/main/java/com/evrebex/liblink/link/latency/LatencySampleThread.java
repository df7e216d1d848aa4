/*
 * Reads NetworkMonitor's signal level four times, 500 ms apart, and on an uninterrupted run stores
 * the integer average in AppConfig and passes it to onSignalAverage. For levels 3, 3, 4, 4 the sum
 * 14 gives 3. Interrupting it, as LatencyTester.reset does, drops the result.
 */
package com.evrebex.liblink.link.latency;

import com.evrebex.liblink.config.AppConfig;

class LatencySampleThread extends Thread {
    final LatencyTester tester;

    LatencySampleThread(LatencyTester latencyTester) {
        tester = latencyTester;
    }

    @Override
    public void run() {
        int total = 0;
        boolean interrupted = false;
        for (int i = 0; i < 4; i++) {
            int signal = tester.manager.getSignalLevel();
            total += signal;
            try {
                sleep(500);
            } catch (InterruptedException e) {
                interrupted = true;
                break;
            }
        }

        if (!interrupted && tester.listener != null) {
            AppConfig.getInstance().setSignalLevel(total / 4);
            tester.listener.onSignalAverage(total / 4);
        }
    }
}
