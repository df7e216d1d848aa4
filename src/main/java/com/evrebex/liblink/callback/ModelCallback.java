/*
 * Callback that hands a JsonCommand model to onModel.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

/**
 * Model 回调
 */
public interface ModelCallback {
    void onModel(JsonCommand command);
}
