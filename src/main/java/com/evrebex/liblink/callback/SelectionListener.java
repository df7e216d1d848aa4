/*
 * Listener told of a selection through a single int mode.
 */
package com.evrebex.liblink.callback;

/**
 * 选中监听
 */
public interface SelectionListener {
    void onSelected(int mode);
}
