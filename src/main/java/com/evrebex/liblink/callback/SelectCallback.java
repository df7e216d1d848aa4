/*
 * Callback receiving the selected JsonCommand through onSelect.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

/**
 * 选择回调
 */
public interface SelectCallback {
    void onSelect(JsonCommand command);
}
