/*
 * Callback that passes a loaded JsonCommand through onLoaded.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

/**
 * 加载的回调
 */
public interface LoadCallback {
    void onLoaded(JsonCommand command);
}
