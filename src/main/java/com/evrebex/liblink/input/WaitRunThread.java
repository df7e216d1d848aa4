/*
 * Runs one throttled action after the runner's current interval: it waits on the runner's monitor
 * until DelayThread calls notifyAll, then runs the task on this thread.
 */
package com.evrebex.liblink.input;

class WaitRunThread extends Thread {

    final ThrottledRunner runner;

    final Runnable task;

    WaitRunThread(ThrottledRunner runner, Runnable task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (this.runner) {
            try {
                this.runner.wait();
            } catch (InterruptedException err) {
                err.printStackTrace();
            }
        }
        task.run();
    }
}
