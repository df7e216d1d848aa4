/*
 * Callback that reports a single path string through onPath.
 */
package com.evrebex.liblink.callback;

/**
 * 路径回调
 */
public interface PathCallback {
    void onPath(String path);
}
