package com.evrebex.liblink.callback;

/**
 * 播放相关的回调
 */
public interface PlaybackCallback {
    void onPrepared();

    void onPlay2();

    void onFinish();
}
