/*
 * Loop run for a ThrottledRunner. While started stays true, it sends the local device's owner,
 * file, method name and line to linkManager about every 150 ms.
 */
package com.evrebex.liblink.activities;

class PollingTask implements Runnable {
    final RemoteControlActivity2.ThrottledRunner thread;

    PollingTask(RemoteControlActivity2.ThrottledRunner thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        long last = System.currentTimeMillis();

        // last is set once before the loop, so every pass that begins more than 1000 ms after
        // entry calls thread.reset(). An interrupt during the sleep is printed and the loop
        // continues.
        while (thread.started) {
            long now = System.currentTimeMillis();
            thread.activity.linkManager.sendClientInfo(thread.activity.localDeviceInfo.owner,
                    thread.activity.localDeviceInfo.file, thread.activity.localDeviceInfo.getMethodName(),
                    thread.activity.localDeviceInfo.line);
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (now - last > 1000) {
                thread.reset();
            }
        }
    }
}
