/*
 * Listener told of a model change through one JsonCommand argument.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

/**
 * 数据模型改变监听
 */
public interface ModelChangeListener {
    void onModelChanged(JsonCommand command);
}
