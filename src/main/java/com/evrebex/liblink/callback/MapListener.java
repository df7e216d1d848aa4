/*
 * Listener for map-based model changes: whole maps added, updated or removed, and single items
 * added or updated, which also carry their JsonCommand.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.JsonCommand;

import java.util.Map;

/**
 * Map监听
 */
public interface MapListener {
    void onMapAdded(Map<String, Object> map);

    void onItemAdded(JsonCommand json, Map<String, Object> map);

    void onMapUpdated(Map<String, Object> map);

    void onItemUpdated(JsonCommand json, Map<String, Object> map);

    void onMapRemoved(Map<String, Object> map);
}
