/*
 * Callback delivering user, display, file name, format and duration as strings.
 */
package com.evrebex.liblink.callback;

/**
 * 信息的回调
 */
public interface InfoCallback {
    void onInfo(String userName, String display, String fileName, String format, String duration);
}
