/*
 * Contract for a transfer store. It covers the sent, pending and visible-item cache keyed by path,
 * and the file-name mapping for stored copies. It also covers building send and receive tasks from
 * a peer's request. Through SelectCallback it handles incoming commands, which are passed on to
 * the listener given by setListener.
 */
package com.evrebex.liblink.transfer;

import com.evrebex.liblink.callback.MapListener;
import com.evrebex.liblink.callback.NodeListener;
import com.evrebex.liblink.callback.SelectCallback;
import com.evrebex.liblink.model.CheckedItem;
import com.evrebex.liblink.model.FileRecord;
import com.evrebex.liblink.model.JsonCommand;

import java.lang.ref.SoftReference;

import org.json.JSONException;

public interface TransferStore extends SelectCallback {

    Runnable createSendTask(JsonCommand request, FileRecord localFile);

    Runnable createReceiveTask(JsonCommand request, FileRecord localFile, SoftReference<NodeListener> parent);

    void setListener(MapListener listener);

    void markSent(FileRecord item, String path) throws JSONException;

    boolean hasTransfer(String path);

    void putItem(String path, CheckedItem item);

    void markPending(String cacheKey);

    String getStoredFileName(String localFile);

    boolean isSent(String cacheKey);

    boolean isPending(String cacheKey);

    void removeTransfer(String path);

    CheckedItem getItem(String cacheKey);

    void removeSent(String cacheKey);

    void clear();
}
