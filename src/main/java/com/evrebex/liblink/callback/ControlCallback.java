package com.evrebex.liblink.callback;

/**
 * 控制回调
 */
public interface ControlCallback {
    void onPlay();

    void onPauseAll();

    void onStopAll();

    void onSeek(int progress);

    void onReset();
}
