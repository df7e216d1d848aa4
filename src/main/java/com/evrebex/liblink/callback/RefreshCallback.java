/*
 * Callback pair with no-argument onUpdate and onRefresh hooks.
 */
package com.evrebex.liblink.callback;

/**
 * 刷新回调
 */
public interface RefreshCallback {
    void onUpdate();
    void onRefresh();
}
