/*
 * Keeps two concurrent maps keyed by transfer path: a Boolean flag per path and the CheckedItem
 * shown for it. A flag of true means sent, false means pending, and no entry means neither, so one
 * map holds three states. Marking a path sent or pending hides its item, after which getItem
 * returns null for that path.
 */
package com.evrebex.liblink.transfer;

import com.evrebex.liblink.model.CheckedItem;
import com.evrebex.liblink.model.FileRecord;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public abstract class TransferStateCache implements TransferStore {
    private ConcurrentHashMap<String, Boolean> sentFlags = null;
    private ConcurrentHashMap<String, CheckedItem> items = null;

    public TransferStateCache() {
        this.sentFlags = new ConcurrentHashMap();
        this.items = new ConcurrentHashMap();
    }

    @Override
    public void markSent(FileRecord item, String path) throws JSONException {
        // Example: markSent("p") makes hasTransfer and isSent true and isPending false.
        this.sentFlags.put(path, true);
        if (this.items.containsKey(path)) {
            this.items.get(path).visible = false;
        }
    }

    @Override
    public boolean hasTransfer(String path) {
        return this.sentFlags.containsKey(path);
    }

    @Override
    public void putItem(String path, CheckedItem item) {
        this.items.put(path, item);
    }

    @Override
    public void clear() {
        this.items.clear();
        this.sentFlags.clear();
    }

    @Override
    public void markPending(String cacheKey) {
        // Only an existing flag is flipped, so markPending on an unknown key leaves isPending
        // false. After markSent("p"), markPending("p") makes isSent false and isPending true.
        if (this.sentFlags.containsKey(cacheKey)) {
            this.sentFlags.put(cacheKey, false);
        }

        synchronized (this.items) {
            if (this.items.containsKey(cacheKey) && this.items.get(cacheKey) != null) {
                this.items.get(cacheKey).visible = false;
            }
        }
    }

    @Override
    public boolean isSent(String cacheKey) {
        return !this.sentFlags.containsKey(cacheKey) ? false : this.sentFlags.get(cacheKey);
    }

    @Override
    public boolean isPending(String cacheKey) {
        return this.sentFlags.containsKey(cacheKey) && !this.sentFlags.get(cacheKey);
    }

    @Override
    public void removeTransfer(String path) {
        if (this.sentFlags.containsKey(path)) {
            this.sentFlags.remove(path);
        }

        synchronized (this.items) {
            if (this.items.containsKey(path)) {
                this.items.remove(path);
            }
        }
    }

    @Override
    public CheckedItem getItem(String cacheKey) {
        // A stored item that has been hidden is reported as absent, the same as a missing key.
        return this.items.containsKey(cacheKey) && this.items.get(cacheKey).visible ? this.items.get(cacheKey) : null;
    }

    @Override
    public void removeSent(String cacheKey) {
        if (this.sentFlags.containsKey(cacheKey)) {
            this.sentFlags.remove(cacheKey);
        }

    }
}
