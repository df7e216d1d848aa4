/*
 * Listener for FileRecord node list changes: added, moved to a position, selected or removed.
 */
package com.evrebex.liblink.callback;

import com.evrebex.liblink.model.FileRecord;

/**
 * 节点列表的回调
 */
public interface NodeListener {
    void onNodeAdded(FileRecord node);

    void onNodeMoved(FileRecord node, int position);

    void onNodeSelected(FileRecord node);

    void onNodeRemoved(FileRecord node);
}
