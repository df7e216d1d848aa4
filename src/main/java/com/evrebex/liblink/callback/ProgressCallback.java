/*
 * Callback reporting progress as a single int percent value.
 */
package com.evrebex.liblink.callback;

/**
 * 进度的回调
 */
public interface ProgressCallback {
    void onPercent(int percent);
}
