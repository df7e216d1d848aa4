/*
 * Drives BitrateAdjuster once a second on the handler thread's looper. Each message with what
 * 0x12, the 18 posted by start(), runs adjust() and schedules the next message.
 */
package com.evrebex.liblink.manager.mirror.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AdjustHandler extends Handler {
    final BitrateAdjuster adjuster;

    AdjustHandler(BitrateAdjuster adjuster, Looper looper) {
        super(looper);
        this.adjuster = adjuster;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 0x12) {
            adjuster.adjust();
            sendEmptyMessageDelayed(0x12, 1000L);
        }
    }
}
