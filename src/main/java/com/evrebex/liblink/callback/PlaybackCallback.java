/*
 * Callback reporting whether a connection succeeded, failed or was cancelled.
 */
package com.evrebex.liblink.callback;

/**
 * 播放相关的回调
 */
public interface PlaybackCallback {
    void onConnected();

    void onConnectFailed();

    void onConnectCancelled();
}
