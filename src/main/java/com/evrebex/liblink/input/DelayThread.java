/*
 * Ends a throttling window. It sleeps for the interval, wakes every thread waiting on the runner's
 * monitor, clears the busy flag, and replays the pending action, if any, with the same interval
 * and mode.
 */
package com.evrebex.liblink.input;

class DelayThread extends Thread {

    final ThrottledRunner runner;

    final long delayMs;

    final boolean dropIfBusy;

    DelayThread(ThrottledRunner runner, long delayMs, boolean dropIfBusy) {
        this.runner = runner;
        this.delayMs = delayMs;
        this.dropIfBusy = dropIfBusy;
    }

    @Override
    public void run() {
        try {
            // An interrupt ends the sleep early, and the window still closes below.
            Thread.sleep(this.delayMs);
        } catch (InterruptedException err) {
            err.printStackTrace();
        }
        synchronized (runner) {
            runner.notifyAll();
        }
        runner.busy = false;
        // Example with 300 ms in drop mode: A at 0 runs at once, B at 100 is replaced by C at 200,
        // and C runs here at about 300, which opens a new window.
        if (runner.pending != null) {
            runner.runThrottled(runner.pending, this.delayMs, this.dropIfBusy);
        }
    }
}
