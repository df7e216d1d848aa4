/*
 * Listener given a RemoteDevice, in the second method together with the name of a changed
 * property.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.RemoteDevice;

/**
 * 属性变化监听
 */
public interface PropertyListener {
    void onProperty(RemoteDevice remote);
    void onPropertyChanged(RemoteDevice remote, String propertyName);
}
