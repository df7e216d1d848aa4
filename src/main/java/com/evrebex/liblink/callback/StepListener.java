/*
 * Listener for float progress, integer step changes and a final onFinish.
 */
package com.evrebex.liblink.callback;

/**
 * 步骤的监听
 */
public interface StepListener {
    void onProgress(float progress);
    void onStep(int step);
    void onFinish();
}
