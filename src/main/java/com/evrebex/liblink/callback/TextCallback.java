/*
 * Callback delivering a text string together with an int mode.
 */
package com.evrebex.liblink.callback;

/**
 * 文本的回调
 */
public interface TextCallback {
    void onText(int mode, String text);
}
