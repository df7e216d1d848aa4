/*
 * Streams encoded video over StreamTransport's threads while a Timer grades throughput and reports
 * a stability level to a QualityListener. connect clears any earlier session, then starts the
 * encoder at the mid bitrate, the send thread, the encode thread and the monitor. disconnect stops
 * these in reverse order and empties sendQueue.
 */
package com.evrebex.liblink.link;

import com.evrebex.liblink.util.PathConfig;

import java.util.Timer;
import java.util.TimerTask;

public class QualityStream extends StreamTransport {

    private Timer checkTimer;

    private TimerTask checkTask;

    /**
     * QualityCheckTask reads this, so callbacks arrive on the Timer's thread rather than the
     * caller's.
     */
    QualityListener listener;

    /**
     * Weak checks since the last GOOD one; QualityCheckTask raises and clears it.
     */
    int unstableCount;

    public void setListener(QualityListener listener) {
        this.listener = listener;
    }

    public QualityStream() {
    }
    public void connect(int port) {
        // Stopping first keeps a second connect from leaving the earlier threads and timer
        // running.
        disconnect();
        //开始编码
        encoder.start(bitrateMid);
        //开始发送
        sendThread = new SocketSendThread(port);
        sendThread.start();
        //开始编码帧队列
        encodeThread = new EncodeThread();
        encodeThread.start();

        startMonitor();

        // Replays the config pair kept from an earlier onConfig so the receiver has it before new
        // frames.
        if (extraFrame != null) {
            onFrame(configFrame);
            onFrame(extraFrame);
        }
    }

    public void disconnect() {
        stopMonitor();
        if (encodeThread != null) {
            encodeThread.halt();
            encodeThread = null;
        }

        if (sendThread != null) {
            sendThread.halt();
            sendThread = null;
        }

        if (encoder != null) {
            encoder.stop();
        }
        sendQueue.clear();
    }

    @Override
    public void onFrame(byte[] data) {
        if (data == null) {
            return;
        }

        try {
            // When the fifth byte is 0x65, frames still waiting are dropped so sending resumes at
            // this frame, with the saved config frames put just ahead of it.
            boolean sps = data[4] == (byte) 0x65;
            if (sps) {
                sendQueue.clear();
                //判断是否是编码头帧不为null
                if (extraFrame != null) {
                    sendQueue.put(configFrame);
                    sendQueue.put(extraFrame);
                }
            }
            sendQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void startMonitor() {
        if (checkTimer != null) {
            stopMonitor();
        }
        checkTimer = new Timer();
        checkTask = new QualityCheckTask(this);
        // First check runs 4 s after connect, then every 3 s.
        checkTimer.schedule(checkTask, 4000, 3000);
    }

    private void stopMonitor() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (checkTask != null) {
            checkTask.cancel();
            checkTask = null;
        }
    }

    public interface QualityListener {
        void onQuality(PathConfig.StabilityLevel level);
    }
}
