/*
 * Callback reporting an int size and, separately, completion through onDone.
 */
package com.evrebex.liblink.callback;

/**
 * Size回调
 */
public interface SizeCallback {
    void onSize(int size);
    void onDone();
}
