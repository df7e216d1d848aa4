/*
 * Tunes the encoder bitrate from frame-drop statistics. The frame callbacks count sent and dropped
 * frames, and a HandlerThread calls adjust() every second to turn each window into a drop rate.
 * After enough bad or good windows, adjust() lowers currentBitrate no further than a quarter of
 * targetBitrate or raises it no higher than targetBitrate, then notifies the BitrateListener.
 */
package com.evrebex.liblink.manager.mirror.capture;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * 用于自适应改变视频码率实现流畅度切换
 */
public class BitrateAdjuster {

    private static final String logTag = BitrateAdjuster.class.getSimpleName();
    private boolean stopped;
    private Handler handler;
    int currentBitrate;
    private int targetBitrate;
    private HandlerThread thread;
    BitrateListener listener;
    private int sentCount;
    private int droppedCount;
    private int upgradeCount;
    private int downgradeCount;

    public interface BitrateListener {
        void onBitrateChanged(int bitrate);
    }

    public BitrateAdjuster(BitrateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置目标码率
     */
    public void setTargetBitrate(int bitrates) {
        int tempValue = currentBitrate;
        if(currentBitrate == 0) {
            currentBitrate = bitrates;
        }else {
            // Keeps the current-to-target ratio when the target changes. For example, current
            // 1,843,200 at target 2,764,800 with a new target of 1,228,800 gives 819,200; the long
            // math keeps the product from overflowing int.
            currentBitrate = (int) (((long)bitrates * (long)currentBitrate) / targetBitrate);
        }
        targetBitrate = bitrates;
        // There is no notice for the first target, only when an existing rate actually changes.
        // The listener is called on a new thread, which reads currentBitrate when it runs.
        if(tempValue != 0 && currentBitrate != tempValue && listener != null) {
            new BitrateNotifyThread(this).start();
        }
    }

    /**
     * 开始调整
     */
    public synchronized void start() {
        // stop() quits any previous thread and clears handler, so every start() makes a new
        // HandlerThread and posts the first tick one second later.
        this.stop();
        stopped = false;
        sentCount = 0;
        droppedCount = 0;
        upgradeCount = 0;
        downgradeCount = 0;
        if(handler == null) {
            thread = new HandlerThread(logTag);
            thread.start();
            handler = new AdjustHandler(this, thread.getLooper());
            handler.sendEmptyMessageDelayed(18, 1000L);
        }
    }

    /**
     * 根据丢帧率进行调整
     */
    final void adjust() {
        // Windows with fewer than 5 frames are discarded without touching the up and down
        // counters.
        if(sentCount < 5) {
            sentCount = 0;
            droppedCount = 0;
            return;
        }
        if(stopped) {
            sentCount = 0;
            droppedCount = 0;
            return;
        }
        int dropRate;
        //限制最大处理上限
        if(sentCount > 30) {
            // Clamps the window to 30 frames while keeping the number of frames not dropped. For
            // example, 40 sent with 15 dropped (25 kept) becomes 30 sent with 5 dropped.
            int tempCount = sentCount - droppedCount;
            int overflow = sentCount - 30;
            sentCount = 30;
            droppedCount = sentCount - tempCount;
            droppedCount = droppedCount > 0 ? droppedCount : 0;
        }
        dropRate = droppedCount*100 / sentCount;
        int level = currentBitrate;

        //丢帧率高于50下调码率
        if(dropRate > 50) {
            // Each bad window halves upgradeCount and adds one to downgradeCount. Reaching 10 cuts
            // the rate to two thirds, but not below a quarter of the target (for example 1,843,200
            // to 1,228,800 with target 2,764,800 and floor 691,200), and resets both counters.
            upgradeCount /= 2;
            downgradeCount++;
            if(downgradeCount == 10) {
                level = currentBitrate * 2/3;
                level = level > targetBitrate / 4 ? level : targetBitrate / 4;
                upgradeCount = 0;
                downgradeCount = 0;
                if(level != this.currentBitrate) {
                    currentBitrate = level;
                    if (listener != null) {
                        Log.i(logTag, "downgrade bitrate level");
                        listener.onBitrateChanged(currentBitrate);
                    }
                }
            }
        } else if(dropRate < 25) {
        //低于25上调码率
            upgradeCount++;
            // A good window also undoes one bad window; drop rates from 25 to 50 percent change
            // neither counter.
            if(downgradeCount > 0) {
                downgradeCount--;
            }
            if(upgradeCount == 10) {
                upgradeCount = 0;
                downgradeCount = 0;
                if(currentBitrate == targetBitrate) {
                    sentCount = 0;
                    droppedCount = 0;
                    return;
                }
                // Raises the rate by one eighth, capped at the target: 1,228,800 becomes
                // 1,382,400.
                level = currentBitrate * 9 /8;
                currentBitrate = targetBitrate > level ? level : targetBitrate;
                if(listener != null) {
                    Log.i(logTag, "upgrade bitrate level");
                    listener.onBitrateChanged(currentBitrate);
                }
            }
        }
        sentCount = 0;
        droppedCount = 0;
    }

    /**
     * 停止调整
     */
    public synchronized void stop() {
        stopped = true;
        if(handler != null) {
            handler.removeMessages(18);
            thread.quit();
            handler = null;
            thread = null;
        }
    }

    /**
     * 帧数据发出回调 用以统计帧率
     */
    public void onFrameSent() {
        sentCount++;
    }

    /**
     * 帧数据丢失回调 用以统计丢帧率
     */
    public void onFrameDropped() {
        sentCount++;
        droppedCount++;
        return;
    }

}
