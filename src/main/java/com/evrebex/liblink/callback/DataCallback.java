/*
 * Callback that receives a raw byte array through onData.
 */
package com.evrebex.liblink.callback;

/**
 * 数据回调
 */
public interface DataCallback {
    void onData(byte[] data);
}
