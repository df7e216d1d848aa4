/*
 * Calls the adjuster's listener off the caller's thread, passing currentBitrate as read when the
 * thread runs.
 */
package com.evrebex.liblink.manager.mirror.capture;

class BitrateNotifyThread extends Thread {

    final BitrateAdjuster adjuster;

    BitrateNotifyThread(BitrateAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    public void run() {
        adjuster.listener.onBitrateChanged(adjuster.currentBitrate);
    }
}
